package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Area;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;

import java.awt.Font;
import java.util.HashSet;

/**
 * 多维分析表格用到的计算：合并区域，按内容计算行高列宽。
 * 服务器端生成交叉表也调用，所以不依赖图形环境。
 */
public class ControlUtils extends ControlUtilsBase {

	/**
	 * 文字在给定宽度内折行后的高度
	 */
	public static float getStringHeight(String text, float width, Font font) {
		return getStringHeight(text, (int) width, font);
	}

	/**
	 * 合并区域，一个格的区域不合并
	 * @see #mergeArea(CellSet, Area, boolean)
	 */
	public static void mergeArea(CellSet cs, Area area) {
		mergeArea(cs, area, false);
	}

	/**
	 * 合并区域：左上角的单元格（不是CubeCell时以它建一个）记下合并区域，区域内各位置都放它，
	 * 它的行列号为左上角的。区域为空时不处理。
	 * @param single 区域只有一个格时是否也记为合并
	 */
	public static void mergeArea(CellSet cs, Area area, boolean single) {
		int r1 = area.getBeginRow(), c1 = area.getBeginCol();
		int r2 = area.getEndRow(), c2 = area.getEndCol();
		if (r2 < r1 || c2 < c1) return;
		if (!single && r1 == r2 && c1 == c2) return;

		INormalCell first = cs.getCell(r1, c1);
		CubeCell cc = first instanceof CubeCell ? (CubeCell) first : new CubeCell(first);
		cc.setMergedArea(area);
		for (int r = r1; r <= r2; r++) {
			for (int c = c1; c <= c2; c++) {
				cs.setCell(r, c, cc);
			}
		}
		cc.setRow(r1);
		cc.setCol(c1);
	}

	/**
	 * 返回CellSet指定行中单元格中的数据按列宽多行显示时的最大高度
	 * @param cs CellSet
	 * @param row int 从1开始计数
	 * @param hs 未使用
	 * @return 最大高度，参数无效时返回-1
	 */
	public static float getMaxCellHeight(CellSet cs, int row, java.util.HashSet hs) {
		// -1 is also returned when no cell in the row has text.
		if (cs == null || cs.getRowCount() < row || row < 1) return -1;
		int colCount = cs.getColCount();
		INormalCell cell = null;
		String cellText;
		Font font;
		float cellHeight;
		float maxHeight = -1;
		Area mergedArea;

		for (int col = 1; col <= colCount; ++col) {
			if ( (cell = cs.getCell(row, col)) == null) continue;
			int beginCol = col;
			int endCol = col;

			if (cell instanceof CubeCell) {
				CubeCell cubeCell = (CubeCell)cell;
				// A merged area is measured only at its top-left cell, using the combined width of its
				// columns. Its other cells are skipped.
				if ((mergedArea = cubeCell.getMergedArea()) != null) {
					if (col != mergedArea.getBeginCol() ||
							row != mergedArea.getBeginRow()) continue;
					else {
						endCol = mergedArea.getEndCol();
					}
				}
				cellText = cubeCell.getDispText();
				font = cubeCell.getTemplet().getFont();
			} else {
				cellText = cell.getExpString();
				font = GC.font;
			}

			if (cellText == null) continue;

			//合并单元格的宽度
			float width = -1;
			// Sums the widths of the spanned columns; for example, merged columns 60 and 40 wide give
			// 100.
			for (int i = beginCol; i <= endCol; ++i) {
				if (width == -1) {
					width = cs.getColCell(i).getWidth();
				} else {
					width += cs.getColCell(i).getWidth();
				}
			}
			if (width == -1) {
				width = ConfigOptions.fAnalyzeColWidth;
			}
			cellHeight = ControlUtils.getStringHeight(cellText, width, font);
			if (maxHeight < cellHeight) maxHeight = cellHeight;
		}
		return maxHeight;
	}

	/**
	 * 返回CellSet中指定列内容的最大宽度
	 * @param cs CellSet
	 * @param col int 列
	 * @param colCellEx 列定义，其列名参与宽度计算
	 * @return 最大宽度，参数无效时返回-1
	 */
	public static float getMaxCellWidth(CellSet cs, int col, ColCellEx colCellEx) {
		// colCellEx must be non-null even when its column name is null.
		if (cs == null || cs.getColCount() < col || col < 1) return -1;
		int rowCount = cs.getRowCount();
		String cellText;
		Font font;
		float cellWidth;
		float maxWidth=-1;
		Area mergedArea;
		// Starts from the configured indent; a larger indent on any cell replaces it.
		int maxIndent = ConfigOptions.iAnalyzeIndent;
		//最初的宽度值
		maxWidth = colCellEx.getColName() == null ? -1 : ControlUtils.getStringMaxWidth(colCellEx.getColName(), GC.font);

		for (int row = 1; row <= rowCount; row++) {
			INormalCell cell = cs.getCell(row, col);
			if (cell == null) continue;
			if (cell instanceof CubeCell) {
				CubeCell cubeCell = (CubeCell)cell;
				// Only the top-left cell of a merged area counts, and its full text is charged to this one
				// column.
				if ((mergedArea = cubeCell.getMergedArea()) != null) {
					if (col != mergedArea.getBeginCol() ||
							row != mergedArea.getBeginRow()) continue;
				}
				cellText = cubeCell.getDispText();
				font = cubeCell.getTemplet().getFont();
				if (cubeCell.getIndent() > maxIndent) {
					maxIndent = cubeCell.getIndent();
				}
			} else {
				cellText = cell.getExpString();
				font = GC.font;
			}

			if (cellText == null) continue;

			// Adds 5 to each cell's text width; the header width starts without it.
			cellWidth = ControlUtils.getStringMaxWidth(cellText, font) + 5;
			if (maxWidth < cellWidth) {
				maxWidth = cellWidth;
			}
		}
		// The indent is added twice; for example, widest text 80 with indent 4 gives 88. With no text
		// and no header the result is -1 + 2 * indent.
		return maxWidth + maxIndent * 2;
	}

}
