/*
 * A report grid whose cells are NormalCell objects and which carries the CalcCellSet it computes
 * from. When rows or columns move, or cells are inserted or deleted, the adjustment methods walk
 * the 1-based grid and rewrite the row and column references in fourteen expression fields of each
 * cell through ReportUtil. getGroupRange reads the level and master flag of the RowCell objects to
 * find how far a row group reaches. Externalized state is the BaseReport data, then a version
 * byte, then the CalcCellSet, and readExternal consumes them in that same order.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.common.ReportUtil;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class DataCalc extends BaseReport {
	/**
	 * Fixed serialization identity; changing it makes previously written objects unreadable by
	 * this class.
	 */
	private static final long serialVersionUID = 67174404L;
	/**
	 * Written after the base report state so the layout of this class's own fields can be told
	 * apart on reading; readExternal currently reads and discards it.
	 */
	private final static byte VERSION = 1;
	
	/**
	 * Kept by reference and shared with clones made by deepClone.
	 */
	private CalcCellSet calcCellSet;//主动计算对象
	
	/**
	 * Constructor
	 */
	public DataCalc() {
	}
	
	/**
	 * Constructor
	 * @param row int 定义的行数
	 * @param col int 定义的列数
	 * @param calcCellSet CalcCellSet  报表需要产生数据集为该calcCellSet
	 */
	public DataCalc(int row, int col, CalcCellSet calcCellSet) {
		// The base class sizes the cell matrix, so rows and columns exist before the CalcCellSet
		// is attached.
		super(row, col);
		this.calcCellSet = calcCellSet;
	}

		
	/**
	 * 返回指定行的所有格子
	 * @param rowIndex int
	 * @return Object[]
	 */
	Object[] getRow(int rowIndex) {
		// Returns the backing row storage of the cell matrix, so entries may be null where no cell
		// was created.
		return cellMatrix.getRow(rowIndex);
	}
	
	/**
	 * 返回指定行列位置得单元格对象
	 * @param row int
	 * @param col int
	 * @return NormalCell
	 */
	public NormalCell getNormalCell(int row, int col) {
		// The cast holds because newCell creates NormalCell instances; a cell placed by other
		// means with another type would throw ClassCastException here.
		return (NormalCell)cellMatrix.get(row, col);
	}
	
	/**
	 * 返回当前分组的行范围
	 * @param row int
	 * @return int[]
	 */
	int[] getGroupRange(int row) {
		// Starts as a one-row range, so a row with no group siblings returns {row, row}.
		int[] range = {row, row};
		
		RowCell rc = (RowCell)getRowCell(row);
		int level = rc.getLevel();

		//获取分组起始行号
		if (!rc.isMasterRow()) {
			// Scans upward only for a non-master row; a master row is already the start of its own
			// group. Rows with a deeper level are passed over, a same-level row moves the start
			// up, and the scan stops at a shallower level or at a same-level master row. The loop
			// stops before index 0 because rows are 1-based.
			for (int i = row - 1; i > 0; i--) {
				rc = (RowCell)getRowCell(i);
				int cellLevel = rc.getLevel();
				// Example with levels 1, 2 (master), 3, 2, 2 (master) on rows 1 to 5 and row = 4:
				// row 3 is deeper and skipped, and row 2 is level 2 and master, so the start
				// becomes 2 and the scan stops.
				if (cellLevel < level) {
					break;
				} else if (cellLevel == level) {
					range[0] = i;
					if (rc.isMasterRow()) {
						break;
					}
				}
			}
		}

		//获取分组结束行号
		int rowCount = getRowCount();
		// Scans downward from the next row, taking in deeper rows and same-level non-master rows.
		// It stops at a shallower level or at the next same-level master row, which opens a new
		// group. In the example above, row 5 is a level 2 master, so the range for row 4 is {2,
		// 4}.
		for (int i = row + 1; i <= rowCount; i++) {
			rc = (RowCell)getRowCell(i);
			int cellLevel = rc.getLevel();
			if (cellLevel < level) {
				break;
			} else if (cellLevel == level && rc.isMasterRow()) {
				break;
			}
			range[1] = i;
		}

		return range;
	}
	
	/**
	 * 指定的单元格所处的行列改变了，需要调整其中的单元格相对地址格式表达式中不正确的格式
	 * @param cell NormalCell
	 * @param deltaRow int
	 * @param deltaCol int
	 */
	public void adjustCell(NormalCell cell, int deltaRow, int deltaCol) {
		// Grid size is passed so ReportUtil can judge references against the current bounds.
		int rowCount = getRowCount();
		int colCount = getColCount();
		// One-element out parameter that ReportUtil can set; this method never reads it.
		boolean[] regulated = new boolean[1];

		
		// Each expression field is shifted by the same row and column delta, and null fields are
		// left untouched. Adding a new expression field to NormalCell means adding it here and in
		// the other adjustment methods.
		if (cell.getExpString() != null) {
			cell.setExpString(ReportUtil.relativeRegulateString(cell.getExpString(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getFormatExp() != null) {
			cell.setFormatExp(ReportUtil.relativeRegulateString(cell.getFormatExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getIndentExp() != null) {
			cell.setIndentExp(ReportUtil.relativeRegulateString(cell.getIndentExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getVisibleExp() != null) {
			cell.setVisibleExp(ReportUtil.relativeRegulateString(cell.getVisibleExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getBoldExp() != null) {
			cell.setBoldExp(ReportUtil.relativeRegulateString(cell.getBoldExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getItalicExp() != null) {
			cell.setItalicExp(ReportUtil.relativeRegulateString(cell.getItalicExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getUnderlineExp() != null) {
			cell.setUnderlineExp(ReportUtil.relativeRegulateString(cell.getUnderlineExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getForeColorExp() != null) {
			cell.setForeColorExp(ReportUtil.relativeRegulateString(cell.getForeColorExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getBackColorExp() != null) {
			cell.setBackColorExp(ReportUtil.relativeRegulateString(cell.getBackColorExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getFontNameExp() != null) {
			cell.setFontNameExp(ReportUtil.relativeRegulateString(cell.getFontNameExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getFontSizeExp() != null) {
			cell.setFontSizeExp(ReportUtil.relativeRegulateString(cell.getFontSizeExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getNotesExp() != null) {
			cell.setNotesExp(ReportUtil.relativeRegulateString(cell.getNotesExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getTipExp() != null) {
			cell.setTipExp(ReportUtil.relativeRegulateString(cell.getTipExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
		if (cell.getLinkExp() != null) {
			cell.setLinkExp(ReportUtil.relativeRegulateString(cell.getLinkExp(),	deltaRow, deltaCol, rowCount, colCount, regulated));
		}
	}
	
	/**
	 * 调整所有引用，将其中引用原位置的单元格的引用改到新的单元格位置上
	 * @param from CellLocation
	 * @param to CellLocation
	 */
	public void adjustReference(CellLocation from, CellLocation to) {
		// Visits every position from 1 to rowCount and from 1 to colCount; empty positions are
		// skipped.
		int rowCount = getRowCount();
		int colCount = getColCount();

		for (int r = 1; r <= rowCount; r++) {
			for (int c = 1; c <= colCount; c++) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null) {
					continue;
				}

				// Rewrites references to the old location so they point at the new one, in the
				// same fourteen fields handled by adjustCell.
				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(
						cell.getExpString(), from, to));
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(
						cell.getFormatExp(), from, to));
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(
						cell.getIndentExp(), from, to));
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(
						cell.getVisibleExp(), from, to));
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(
						cell.getBoldExp(), from, to));
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(
						cell.getItalicExp(), from, to));
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(
						cell.getUnderlineExp(), from, to));
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(
						cell.getForeColorExp(), from, to));
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(
						cell.getBackColorExp(), from, to));
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(
						cell.getFontNameExp(), from, to));
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(
						cell.getFontSizeExp(), from, to));
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(
						cell.getNotesExp(), from, to));
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(
						cell.getTipExp(), from, to));
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(
						cell.getLinkExp(), from, to));
				}
			}
		}
	}

	/**
	 * 深度克隆当前对象
	 * @return Object
	 */
	public Object deepClone() {
		DataCalc dr = (DataCalc) super.deepClone();
		dr.calcCellSet = this.calcCellSet;
		return dr;
	}
	
	public CalcCellSet getCalcCellSet(){
		return calcCellSet;
	}

	/**
	 * 返回新的单元格对象
	 * @param row int
	 * @param col int
	 * @return BaseCell
	 */
	protected BaseCell newCell(int row, int col) {
		return new NormalCell(this, row, col);
	}
	
	/**
	 * 返回新的IColCell对象
	 * @param colCount int
	 * @return IColCell
	 */
	protected IColCell newColCell(int colCount) {
		return new ColCell(colCount);
	}

	/**
	 * 返回新的报表对象 
	 * @return BaseReport
	 */
	protected BaseReport newReport() {
		return new DataCalc();
	}

	/**
	 * 返回IRowCell对象
	 * @param rowCount int
	 * @return IRowCell
	 */
	protected IRowCell newRowCell(int rowCount) {
		return new RowCell(rowCount);
	}
		
	/**
	 * 对所有相对地址格式表达式不正确的单元格进行调整
	 * @param oldColIndex int 列号
	 * @param oldRowIndex int 行号
	 * @param newColIndex int 列号
	 * @param newRowIndex int 行号
	 * @param changedCells List 保存发生变化的单元格
	 */
	protected void relativeRegulate(int oldColIndex, int oldRowIndex,
			int newColIndex, int newRowIndex, List changedCells) {
		// Uses the live grid size both as loop bounds and as the bounds handed to ReportUtil.
		int rowCount = getRowCount();
		int colCount = getColCount();
		// Shared out flag that ReportUtil may set. It is read right after each call, inside that
		// field's null check, so a value left over from an earlier field is never read for a field
		// that is null.
		boolean[] regulated = new boolean[1];

		for (int r = 1; r <= rowCount; r++) {
			for (int c = 1; c <= colCount; c++) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null) {
					continue;
				}

				// The snapshot is taken before any field is rewritten, so changedCells receives
				// the cell as it was before the change. This lets a caller restore earlier state.
				NormalCell copyCell = (NormalCell) cell.deepClone();
				// Becomes true if any one field was rewritten. The cell is then recorded only
				// once, no matter how many of its expressions changed.
				boolean prevReg = false;
				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(cell
							.getExpString(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(cell
							.getFormatExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(cell
							.getIndentExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(cell
							.getVisibleExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(cell
							.getBoldExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(cell
							.getItalicExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(cell
							.getUnderlineExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(cell
							.getForeColorExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(cell
							.getBackColorExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(cell
							.getFontNameExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(cell
							.getFontSizeExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(cell
							.getNotesExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(cell
							.getTipExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(cell
							.getLinkExp(), oldColIndex, oldRowIndex,
							newColIndex, newRowIndex, rowCount, colCount,
							regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				// Cells with no affected expression are not added, so an empty list means no
				// reference needed adjusting.
				if (prevReg) {
					changedCells.add(copyCell);
				}
			}
		}
	}

	/**
	 * 对所有相对地址格式表达式不正确的单元格进行调整
	 * @param colIndexes int[] 列号数组
	 * @param delete boolean 是否为删除
	 * @param rowCount int 行数
	 * @param changedCells List 保存发生变化的单元格
	 */
	protected void relativeRegulate(int[] colIndexes, boolean delete,
			int rowCount, List changedCells) {
		// The row bound comes from the caller, not from getRowCount(), and is also what ReportUtil
		// sees as the row count. Only rows 1 to rowCount are visited.
		int colCount = getColCount();
		boolean[] regulated = new boolean[1];

		for (int r = 1; r <= rowCount; r++) {
			for (int c = 1; c <= colCount; c++) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null) {
					continue;
				}

				// As in the other overload, the cell is cloned before modification so that the
				// list holds pre-change copies.
				NormalCell copyCell = (NormalCell) cell.deepClone();
				boolean prevReg = false;
				// colIndexes and the delete flag tell ReportUtil which columns were inserted or
				// removed. regulated[0] is then read to see whether this field changed.
				if (cell.getExpString() != null) {
					cell.setExpString(ReportUtil.relativeRegulateString(cell
							.getExpString(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFormatExp() != null) {
					cell.setFormatExp(ReportUtil.relativeRegulateString(cell
							.getFormatExp(), colIndexes, delete, rowCount,
							colCount, regulated));

					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getIndentExp() != null) {
					cell.setIndentExp(ReportUtil.relativeRegulateString(cell
							.getIndentExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getVisibleExp() != null) {
					cell.setVisibleExp(ReportUtil.relativeRegulateString(cell
							.getVisibleExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getBoldExp() != null) {
					cell.setBoldExp(ReportUtil.relativeRegulateString(cell
							.getBoldExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getItalicExp() != null) {
					cell.setItalicExp(ReportUtil.relativeRegulateString(cell
							.getItalicExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getUnderlineExp() != null) {
					cell.setUnderlineExp(ReportUtil.relativeRegulateString(cell
							.getUnderlineExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getForeColorExp() != null) {
					cell.setForeColorExp(ReportUtil.relativeRegulateString(cell
							.getForeColorExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getBackColorExp() != null) {
					cell.setBackColorExp(ReportUtil.relativeRegulateString(cell
							.getBackColorExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFontNameExp() != null) {
					cell.setFontNameExp(ReportUtil.relativeRegulateString(cell
							.getFontNameExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getFontSizeExp() != null) {
					cell.setFontSizeExp(ReportUtil.relativeRegulateString(cell
							.getFontSizeExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getNotesExp() != null) {
					cell.setNotesExp(ReportUtil.relativeRegulateString(cell
							.getNotesExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getTipExp() != null) {
					cell.setTipExp(ReportUtil.relativeRegulateString(cell
							.getTipExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				if (cell.getLinkExp() != null) {
					cell.setLinkExp(ReportUtil.relativeRegulateString(cell
							.getLinkExp(), colIndexes, delete, rowCount,
							colCount, regulated));
					if (regulated[0]) {
						prevReg = true;
					}
				}

				// Each changed cell appears at most once in changedCells, in row-major order.
				if (prevReg) {
					changedCells.add(copyCell);
				}
			}
		}
	}
	
	/**
	 * 设置CalcCellSet对象
	 * @param cellSet CalcCellSet
	 */
	public void setCalcCellSet(CalcCellSet cellSet) {
		this.calcCellSet = cellSet;
	}
	
	/**
	 * 设置参数引用
	 */
	public void setParamToContext() {
		// Copies this report's parameters into its context.
		Context context = this.getContext();
		ParamList params = this.getParamList();
		if (params != null) {
			int count = params.count();
			for (int i = 0; i < count; i++) {
				Param param = params.get(i);
				// A parameter whose name the context already holds is left alone, so values
				// already in the context win over report defaults. Each added entry is a new Param
				// built from the report's parameter.
				if (context.getParam(param.getName()) == null) {
					context.addParam(new Param(param));
				}
			}
		}
	}
	
	/**
	 * 序列化当前对象
	 * @param out ObjectOutput
	 * @throws IOException 抛出IOException 
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The base state must come first, because readExternal calls super.readExternal before
		// reading the version byte and the CalcCellSet.
		super.writeExternal(out);
		out.writeByte(VERSION);
		out.writeObject(calcCellSet);
	}
	
	/**
	 * 反序列化当前对象
	 * @param in ObjectInput
	 * @throws IOException 抛出IOException 
	 * @throws ClassNotFoundException 抛出ClassNotFoundException 
	 */
	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// 版本号
		in.readByte();
		// The cast requires that the object written in this position was a CalcCellSet or null.
		calcCellSet = (CalcCellSet) in.readObject(); 
	}
}
