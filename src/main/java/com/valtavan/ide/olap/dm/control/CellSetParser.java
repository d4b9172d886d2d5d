/*
 * Answers layout questions about a cell set without changing it: whether a row or column shows,
 * its size (0 when hidden), and which merged area covers a position. Merged areas come from the
 * caller's list when it has entries. Otherwise they come from the cell at the position: an
 * analysis cell carries its own area, and a plain cell gives merged row and column counts in its
 * property. Rows and columns are numbered from 1, and merged-area lookups return null for
 * positions outside the set.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.common.Area;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.RowCellEx;

import java.util.ArrayList;

/**
 * 多维分析表格的只读解析：行列是否显示、行高列宽、单元格的合并区域。
 * 分析结果的单元格(CubeCell)自己记着合并区域，合并区域内的各位置放的是同一个单元格；
 * 其它单元格的合并取自单元格属性中的合并行列数。
 */
public class CellSetParser {
	private CellSet cellSet;

	public CellSetParser(CellSet cellSet) {
		this.cellSet = cellSet;
	}

	public CellSet getCellSet() {
		return cellSet;
	}

	public int getRowCount() {
		return cellSet.getRowCount();
	}

	public int getColCount() {
		return cellSet.getColCount();
	}

	/**
	 * 取得在指定行是否显示，下标从1开始
	 */
	public boolean isRowVisible(int row) {
		IRowCell rc = cellSet.getRowCell(row);
		// Extended rows use their own visible flag; plain rows are hidden only when marked never
		// visible, and any other row type counts as shown.
		if (rc instanceof RowCellEx) return ((RowCellEx) rc).isVisible();
		if (rc instanceof RowCell) return ((RowCell) rc).getVisible() != RowCell.VISIBLE_NEVER;
		return true;
	}

	/**
	 * 取得在指定列是否显示，下标从1开始
	 */
	public boolean isColVisible(int col) {
		IColCell cc = cellSet.getColCell(col);
		if (cc instanceof ColCellEx) return ((ColCellEx) cc).isVisible();
		if (cc instanceof ColCell) return ((ColCell) cc).getVisible() != ColCell.VISIBLE_NEVER;
		return true;
	}

	/**
	 * 行高，隐藏行为0
	 */
	public int getRowHeight(int row) {
		if (!isRowVisible(row)) return 0;
		// The float height is truncated, so 20.7 becomes 20.
		return (int) cellSet.getRowCell(row).getHeight();
	}

	/**
	 * 列宽，隐藏列为0
	 */
	public int getColWidth(int col) {
		if (!isColVisible(col)) return 0;
		return (int) cellSet.getColCell(col).getWidth();
	}

	/**
	 * 指定位置是否是合并区域的左上格
	 */
	public boolean isMerged(int row, int col) {
		Area area = getMergedArea(row, col);
		// True only for the top-left cell of a multi-cell area; any other cell in the area gives
		// false.
		return area != null && area.getBeginRow() == row && area.getBeginCol() == col;
	}

	/**
	 * 取得以指定位置为左上格的合并区域，不是合并区域的左上格时返回null
	 */
	public Area getMergedArea(int row, int col) {
		Area area = getCellArea(row, col);
		// getCellArea can return an area that merely contains the position, so this keeps the area
		// only when the position is its corner.
		if (area == null || area.getBeginRow() != row || area.getBeginCol() != col) return null;
		return area;
	}

	/**
	 * 指定位置所在的合并区域(左上格除外)是否在areas中，areas为空时看单元格自身的合并区域
	 */
	public boolean inMergedArea(int row, int col, ArrayList areas) {
		Area area = getInMergedArea(row, col, areas);
		// Excludes the corner: for rows 2 to 3 and columns 2 to 4, position 2,2 gives false and
		// 3,4 gives true.
		return area != null && !(area.getBeginRow() == row && area.getBeginCol() == col);
	}

	/**
	 * 取得指定位置所在的合并区域：先在areas中找，areas为空时取该位置单元格的合并区域
	 * @return 不在合并区域中时返回null
	 */
	public Area getInMergedArea(int row, int col, ArrayList areas) {
		if (row < 1 || col < 1 || row > getRowCount() || col > getColCount()) return null;
		// When a list is given, only the first listed area containing the position counts, and
		// cell-level merges are ignored.
		if (areas == null || areas.isEmpty()) return getCellArea(row, col);
		for (int i = 0; i < areas.size(); i++) {
			Area area = (Area) areas.get(i);
			if (area.contains(row, col)) return area;
		}
		return null;
	}

	// 单元格所在的合并区域，只有一个格的不算
	private Area getCellArea(int row, int col) {
		if (row < 1 || col < 1 || row > getRowCount() || col > getColCount()) return null;
		INormalCell nc = cellSet.getCell(row, col);
		Area area = null;
		if (nc instanceof CubeCell) {
			area = ((CubeCell) nc).getMergedArea();
		} else if (nc instanceof NormalCell) {
			CellProperty cp = ((NormalCell) nc).getCellProperty();
			if (cp != null && (cp.getRowMergedCount() > 1 || cp.getColMergedCount() > 1)) {
				// A row or column of 0 or less on the cell means the position passed in is used as
				// the area's corner.
				int r = nc.getRow() > 0 ? nc.getRow() : row, c = nc.getCol() > 0 ? nc.getCol() : col;
				// The end is clipped to the set; merged counts 3 and 2 from 5,4 in a 6-row set
				// give rows 5 to 6 and columns 4 to 5.
				area = new Area(r, c, Math.min(r + cp.getRowMergedCount() - 1, getRowCount()),
						Math.min(c + cp.getColMergedCount() - 1, getColCount()));
			}
		}
		// A one-cell area is treated as no merge.
		if (area == null || (area.getBeginRow() == area.getEndRow() && area.getBeginCol() == area.getEndCol())) {
			return null;
		}
		// The area must cover the asked position; an area built from a plain cell's own row and
		// column can lie elsewhere.
		return area.contains(row, col) ? area : null;
	}
}
