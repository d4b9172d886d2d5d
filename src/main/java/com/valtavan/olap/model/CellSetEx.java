/*
 * Wraps a cell set for cross-analysis display and keeps every row and column header cell in its
 * extended form. The constructor and each add or insert call wrap the affected range, which is
 * what lets setRowName and getColCell cast without checks. Row and column changes are passed to
 * the inner cell set. When reference adjustment is off, keepExps records each calculable cell's
 * expression before the change and restoreExps puts it back afterwards. Serialization writes a
 * version byte, the cell set and both scroll positions; the template container and the adjustment
 * mode are transient.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.OlapCellSet;
import com.valtavan.dm.Context;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 交叉分析和数据透视展现用的表格：包装一个格子集，行首格为RowCellEx、列首格为ColCellEx，
 * 带有样式模板集合和滚动位置。行列号都从1开始，单元格可以用"A1"形式的名字来取。
 */
public class CellSetEx implements Externalizable {
	private static final long serialVersionUID = 1L;

	private CellSet cellSet;
	/**
	 * Transient, so it is null after readExternal until setTempletContainer is called again.
	 * Because an Externalizable read starts from the public no-arg constructor, adjustExpMode
	 * returns to its initializer value, true.
	 */
	private transient TempletContainer templetContainer;
	// 插入删除行列时是否调整单元格表达式中的引用
	private transient boolean adjustExpMode = true;
	private int hScrollPosition, vScrollPosition;

	public CellSetEx() {
	}

	/**
	 * 建立rows行cols列的表格，单元格为CubeCell
	 */
	public CellSetEx(int rows, int cols) {
		this(new OlapCellSet(rows, cols));
	}

	/**
	 * 包装已有的格子集，行首格、列首格不是扩展类时换成扩展类
	 */
	public CellSetEx(CellSet cellSet) {
		this.cellSet = cellSet;
		wrapRowCells(1, cellSet.getRowCount());
		wrapColCells(1, cellSet.getColCount());
	}

	/**
	 * For rows from..to inclusive, replaces any header cell that is not already a RowCellEx with a
	 * RowCellEx built from it. Cells that are already extended are kept, so wrapping the same
	 * range twice changes nothing.
	 */
	private void wrapRowCells(int from, int to) {
		for (int r = from; r <= to; r++) {
			IRowCell rc = cellSet.getRowCell(r);
			if (!(rc instanceof RowCellEx)) cellSet.setRowCell(r, new RowCellEx(rc));
		}
	}

	private void wrapColCells(int from, int to) {
		for (int c = from; c <= to; c++) {
			IColCell cc = cellSet.getColCell(c);
			if (!(cc instanceof ColCellEx)) cellSet.setColCell(c, new ColCellEx(cc));
		}
	}

	public CellSet getCellSet() {
		return cellSet;
	}

	public INormalCell getCell(int row, int col) {
		return cellSet.getCell(row, col);
	}

	/**
	 * 按单元格名取单元格
	 * @param cellId 如"B3"
	 * @return 名字不合法、超出范围或不是CubeCell时返回null
	 */
	public CubeCell getCell(String cellId) {
		INormalCell cell = cellSet.getCell(cellId);
		return cell instanceof CubeCell ? (CubeCell) cell : null;
	}

	/**
	 * Unlike getCell(String), this casts without checking, so a cell that is not a CubeCell raises
	 * ClassCastException.
	 */
	public CubeCell getCubeCell(int row, int col) {
		return (CubeCell) cellSet.getCell(row, col);
	}

	public void setCell(int row, int col, INormalCell cell) {
		cellSet.setCell(row, col, cell);
	}

	public IRowCell getRowCell(int row) {
		return cellSet.getRowCell(row);
	}

	public void setRowCell(int row, IRowCell rc) {
		rc.setRow(row);
		cellSet.setRowCell(row, rc);
	}

	public ColCellEx getColCell(int col) {
		return (ColCellEx) cellSet.getColCell(col);
	}

	public void setColCell(int col, ColCellEx cc) {
		cc.setCol(col);
		cellSet.setColCell(col, cc);
	}

	public int getRowCount() {
		return cellSet.getRowCount();
	}

	public int getColCount() {
		return cellSet.getColCount();
	}

	public void setRowName(int row, String name) {
		((RowCellEx) getRowCell(row)).setRowName(name);
	}

	public void setColName(int col, String name) {
		getColCell(col).setColName(name);
	}

	public void addRow(int count) {
		// from is taken before the rows are added: with 10 rows, addRow(3) wraps only the new rows
		// 11 to 13.
		int from = getRowCount() + 1;
		cellSet.addRow(count);
		wrapRowCells(from, getRowCount());
	}

	public void addCol(int count) {
		int from = getColCount() + 1;
		cellSet.addCol(count);
		wrapColCells(from, getColCount());
	}

	public List insertRow(int row, int count) {
		Map exps = keepExps();
		List errorCells = cellSet.insertRow(row, count);
		// Only the inserted range is wrapped; for example, insertRow(4, 2) wraps rows 4 and 5.
		wrapRowCells(row, row + count - 1);
		return restoreExps(exps, errorCells);
	}

	public List insertCol(int col, int count) {
		Map exps = keepExps();
		List errorCells = cellSet.insertCol(col, count);
		wrapColCells(col, col + count - 1);
		return restoreExps(exps, errorCells);
	}

	public void removeRow(int row) {
		removeRow(row, 1, null);
	}

	public void removeRow(int row, int count) {
		removeRow(row, count, null);
	}

	/**
	 * 删除从row开始的count行
	 * @param errorCells 引用出错的单元格加到这里，可为null
	 * @return 引用出错的单元格
	 */
	public List removeRow(int row, int count, ArrayList errorCells) {
		Map exps = keepExps();
		return restoreExps(exps, cellSet.removeRow(row, count, errorCells));
	}

	public void removeCol(int col) {
		removeCol(col, 1, null);
	}

	public List removeCol(int col, int count, ArrayList errorCells) {
		Map exps = keepExps();
		return restoreExps(exps, cellSet.removeCol(col, count, errorCells));
	}

	// 不调整引用时，记下各计算格的串，插入删除后放回
	private Map keepExps() {
		// Returns null while references are being adjusted, which tells restoreExps to return the
		// error list untouched. The map is keyed by the cell objects themselves, so each string is
		// put back on the same object wherever it sits after the change.
		if (adjustExpMode) return null;
		HashMap exps = new HashMap();
		for (int r = 1, rows = getRowCount(); r <= rows; r++) {
			for (int c = 1, cols = getColCount(); c <= cols; c++) {
				INormalCell cell = getCell(r, c);
				if (cell instanceof NormalCell && ((NormalCell) cell).isCalculableCell()) {
					exps.put(cell, cell.getExpString());
				}
			}
		}
		return exps;
	}

	private List restoreExps(Map exps, List errorCells) {
		if (exps == null) return errorCells;
		for (Iterator it = exps.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			((INormalCell) e.getKey()).setExpString((String) e.getValue());
		}
		// Once the original strings are back, the errors reported for the adjusted expressions no
		// longer apply, so the list from the cell set is emptied before it is returned.
		errorCells.clear();
		return errorCells;
	}

	/**
	 * 设置插入删除行列时是否调整单元格表达式中的引用，缺省为调整
	 */
	public void setAdjustExpMode(boolean adjust) {
		adjustExpMode = adjust;
	}

	public TempletContainer getTempletContainer() {
		return templetContainer;
	}

	public void setTempletContainer(TempletContainer container) {
		templetContainer = container;
	}

	public void setContext(Context ctx) {
		cellSet.setContext(ctx);
	}

	public int getHScrollPosition() {
		return hScrollPosition;
	}

	public void setHScrollPosition(int pos) {
		hScrollPosition = pos;
	}

	public int getVScrollPosition() {
		return vScrollPosition;
	}

	public void setVScrollPosition(int pos) {
		vScrollPosition = pos;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal reads these back in the same order: version byte, cell set, then horizontal
		// and vertical scroll position.
		out.writeByte(1); // 版本
		out.writeObject(cellSet);
		out.writeInt(hScrollPosition);
		out.writeInt(vScrollPosition);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		cellSet = (CellSet) in.readObject();
		hScrollPosition = in.readInt();
		vScrollPosition = in.readInt();
	}
}
