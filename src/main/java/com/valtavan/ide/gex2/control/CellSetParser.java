package com.valtavan.ide.gex2.control;

import com.valtavan.app.common.AppUtil;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.Area;
import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

/**
 * Read-only view of a CalcCellSet for drawing: positions the cell set does not hold fall back to a
 * shared default cell, so attribute getters need no null checks.
 */
public class CellSetParser {
	/**
	 * Static and replaced by each new parser, so every parser returns the same default cell;
	 * callers must not modify it.
	 */
	private static CalcNormalCell defaultCell; //如果取不到，返回该默认值。
	private CalcCellSet cellSet;

	public CellSetParser (CalcCellSet cellSet) {
		this.cellSet=cellSet;
		defaultCell = new CalcNormalCell();
	}

	public Color getBackColor(int row, int col) {
		CalcNormalCell cell = getCell(row, col);
		int c = cell.getBackColor();
		return AppUtil.getColor (c);
	}

	/**
	 * With create true a missing position yields a new cell that this method does not store in the
	 * cell set; with false it yields the shared default.
	 */
	public CalcNormalCell getCell(int row, int col, boolean create) {
		CalcNormalCell temp;
		temp = cellSet.getCell(row, col);
		if (temp == null) {
			return create ? (new CalcNormalCell()) : defaultCell;
		} else  {
			return temp;
		}
	}

	public CalcNormalCell getCell(int row, int col) {
		return getCell(row, col, false);
	}

	/**
	 * 取得该参数报表对象。
	 * @return CalcCellSet
	 */
	public CalcCellSet getCellSet () {
		return cellSet;
	}

	/**
	 * 取得该参数报表的列数量。
	 * @return int
	 */
	public int getColCount () {
		return cellSet.getColCount();
	}

	/**
	 * 取得在指定行列位置的合并跨度。行或列为0时返回1。
	 * @param row int  指定行位置，下标从1开始
	 * @param col int  指定列位置，下标从1开始
	 * @param includeHideCol boolean 是否包括隐藏的列
	 * @return int  合并后的列数
	 */
	public int getColSpan(int row, int col, boolean includeHideCol) {
		// Row or column 0 never reaches the cell set and always spans 1.
		if (row == 0 || col == 0) return 1;
		if (!isMerged(row, col)) return 1;
		Area area = getMergedArea(row, col);
		int startCol = area.getBeginCol();
		int endCol = area.getEndCol();
		// Merged columns 3 to 5 give a span of 3.
		int colspan = (endCol - startCol + 1);

		if (includeHideCol) return colspan;

		//下面处理忽略隐藏列的情况
		for (int i = startCol; i <= endCol; i++) {
			// Each hidden column in the area lowers the span by one; 3 columns with one hidden
			// give 2.
			if (!isColVisible(i)) colspan--;
		}

		return colspan;
	}

	/**
	 * 取得指定列号的宽度，下标从1开始。
	 * @param col int  取得指定列号的宽度
	 * @return int  该列的宽度
	 */
	public int getColWidth(int col) {
		if (!isColVisible(col)) {
			return 0; //隐藏列的宽度为0
		}

		// Visibility is checked first, so a hidden column returns 0 without reading its width.
		CalcColCell cell = cellSet.getColCell(col);
		float width = cell.getWidth();

		// Scale is fixed at 1 here, so the extra pixel below is never added and the width is only
		// rounded up, 20.3 gives 21.
		int scale = 1;
		int w = (int) Math.ceil((double)(width * scale));

		if (scale != 1.0) w++;

		return w;
	}

	/**
	 * 取得指定列号的宽度，下标从1开始。
	 * @param col int  取得指定列号的宽度
	 * @return int  该列的宽度
	 */
	public int getColWidth(int col, float scale) {
		// Unlike getColWidth(col), this does not test visibility, so hidden columns keep their
		// width.
		CalcColCell cell = cellSet.getColCell(col);
		float width = cell.getWidth();
		width = toDisplaySize(width);

		int w = (int) Math.ceil((double)(width * scale));

		// Any scale other than 1 adds one pixel after rounding up: width 20 at scale 1.5 gives 30
		// + 1 = 31.
		if (scale != 1.0) w++;

		return w;
	}

	/**
	 * 取得在指定行列位置上单元格文字显示内容
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return String  在指定位置上的格式化后的字符串值
	 */
	public String getDispText(int row, int col) {
		CalcNormalCell nc  = getCell(row, col);
		// showExpression is static, so one toggle switches every parser between expressions and
		// values.
		if (showExpression) return nc.getExpString();

		String text = "";
		Object o;
		// A cell whose calculation fails shows its expression.
		try {
			o = nc.getValue();
		} catch (RuntimeException e) {
			return nc.getExpString();
		}

		// Null and values other than Number, String and Date go to GM.renderValueText and ignore
		// the cell format.
		if (o == null || !(o instanceof Number || o instanceof String || o instanceof Date)) {
			return GM.renderValueText(nc.getValue());
		}

		String format = getFormat(row, col);
		if (format == null) {
			text = o.toString();
		} else {
			text = Variant.format(o, format);
		}

		return text;
	}

	/**
	 * 取得在指定行列位置上单元格的字体
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return Font  在指定位置上的字体
	 */
	public Font getFont(int row, int col) {
		CalcNormalCell cnc = getCell(row, col);
		int fontStyle = Font.PLAIN;
		// Font.BOLD is 1 and Font.ITALIC is 2, so bold and italic together give style 3.
		if (cnc.isBold()) fontStyle ++;
		if (cnc.isItalic()) fontStyle += 2;
		// Underline is not part of the Font and is read separately through isUnderline.
		return new Font(cnc.getFontName(), fontStyle, cnc.getFontSize());
	}

	/**
	 * 取得在指定行列位置上单元格的字体名称
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return String  在指定位置上的字体名称
	 */
	public String getFontName(int row, int col) {
		return getCell(row, col).getFontName();
	}

	/**
	 * 取得在指定行列位置上单元格字体的大小。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return int  在指定位置上的字体大小
	 */
	public int getFontSize(int row, int col) {
		return getCell(row, col).getFontSize();
	}

	/**
	 * 取得在指定行列位置上字体颜色。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return Color  在指定位置上的字体颜色
	 */
	public Color getForeColor(int row, int col) {
		CalcNormalCell cell = getCell(row, col);
		int c = cell.getForeColor();
		return AppUtil.getColor (c);
	}

	/**
	 * 取得在指定行列位置上文字显示格式。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return String  在指定位置上的文字显示格式
	 */
	public String getFormat(int row, int col) {
		return getCell(row, col).getFormat();
	}

	/**
	 * 取得在指定行列位置上字体水平对齐方式。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return byte  在指定位置上的字体水平对齐方式（左对齐，右对齐，居中对齐）
	 */
	public byte getHAlign(int row, int col) {
		return getCell(row, col).getHAlign();
	}

	/**
	 * 取得指定位置所在的合并区域（areas中）。如果不在areas中，或没有合并区域，返回null。
	 * @param row int  指定行
	 * @param col int  指定列
	 * @param areas ArrayList  合并区域的列表
	 * @return Area  如果该行列在areas中产生合并，返回合并的对象，否则为null。
	 */
	public Area getInMergedArea(int row, int col, ArrayList areas) {
		if (row < 1 || col < 1) return null;
		if (areas == null || areas.isEmpty()) return null;

		Area area = null;
		for (int i = 0; i < areas.size(); i++) {
			area = (Area) areas.get(i);
			// Areas are tested in list order and the first containing one wins.
			if (area.contains(row, col)) return area;
		}

		return null;
	}

	/**
	 * 取得在指定行列位置上字体缩进值。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return int  在指定位置上的字体缩进值
	 */
	public int getIndent(int row, int col) {
		return (int) getCell(row, col).getIndent();
	}

	/**
	 * 取得在指定行列位置上合并的区域。如果没有合并，则返回null。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return Area  如果该行列在合并区域上，返回合并的对象，否则为null。
	 */
	public Area getMergedArea(int row, int col) {
		CalcNormalCell cnc = getCell(row, col);
		if (cnc.isMerged()) {
			int rows = cellSet.getRowCount();
			int cols = cellSet.getColCount();

			// The given position is taken as the top-left of the merge: row 2 with 3 merged rows
			// gives end row 4, cut back to the cell set's row or column count.
			int r2 = row + cnc.getRowMergedCount() - 1;
			int c2 = col + cnc.getColMergedCount() - 1;
			if (r2 > rows) r2 = rows;
			if (c2 > cols) c2 = cols;
			return new Area(row, col, r2, c2);
		} else {
			return null;
		}
	}

	/**
	 * 取得在指定行列位置上，合并单元格的高度。其它则返回每行高度。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @param includeHideRow boolean 是否包括隐藏的行
	 * @return int  返回合并单元格的高度。
	 */
	public int getMergedHeight(int row, int col, boolean includeHideRow, float scale) {
		if (isMerged(row, col)) {
			int height = 0;
			// The span includes hidden rows so the loop covers every row of the area, starting
			// from its top row.
			int rowspan = getRowSpan(row, col, true);
			row = getMergedArea(row, col).getBeginRow();

			for (int i = row; i < row + rowspan; i++) {
				// Truncated as getRowHeight(row) is, so the area ends where the rows it covers end.
				int h = (int) (cellSet.getCalcRowCell(i).getHeight() * scale);
				if (includeHideRow) {
					height += h;
				} else if (isRowVisible(i)) {
					height += h;
				}
			}
			return height;
		} else {
			if (col == 0 && !isRowVisible(row)) return 0;
			return getRowHeight(row);
		}
	}

	/**
	 * Uses scale 1.
	 */
	public int getMergedHeight(int row, int col, boolean includeHideRow) {
		return getMergedHeight(row, col, includeHideRow, 1);
	}

	/**
	 * 取得在指定行列位置上，合并单元格的宽度。其它则返回每列宽度。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @param includeHideCol boolean 是否包括隐藏的列
	 * @return int  返回合并单元格的宽度。
	 */
	public int getMergedWidth(int row, int col, boolean includeHideCol, float scale) {
		if (isMerged(row, col)) {
			int width = 0;
			int colspan = getColSpan(row, col, true);
			col = getMergedArea(row, col).getBeginCol();

			for (int i = col; i < col + colspan; i++) {
				int w = getColWidth(i, scale);
				if (includeHideCol) {
					width += w;
				} else if (isColVisible(i)) {
					width += w;
				}
			}
			return width;
		} else {
			if (row == 0 && !isColVisible(col)) return 0;
			return getColWidth(col);
		}
	}

	/**
	 * 取得页脚合并单元格所占的区域。
	 * @return Area
	 */
	public Area getPageFooter () {
		//此功能暂不能实现
		return null;
	}

	/**
	 * 取得页首合并单元格所占的区域。
	 * @return Area
	 */
	public Area getPageHeader () {
		//此功能暂不能实现
		return null;
	}

	/**
	 * 取得该参数报表的总行数。
	 * @return int
	 */
	public int getRowCount () {
		return cellSet.getRowCount();
	}

	/**
	 * 取得指定行号的高度，下标从1开始。
	 * @param row int  取得指定行号的高度
	 * @return int  该行的高度
	 */
	public int getRowHeight(int row) {
		// The height is truncated, 20.9 gives 20, while getColWidth(col) rounds up.
		if (isRowVisible(row)) {
			return (int)cellSet.getCalcRowCell(row).getHeight();
		} else {
			return 0; //隐藏行的高度为0
		}
	}

	/**
	 * 取得指定行号的高度，下标从1开始。
	 * @param row int  取得指定行号的高度
	 * @return int  该行的高度
	 */
	public int getRowHeight(int row, float scale) {
		CalcRowCell cell = cellSet.getCalcRowCell(row);
		float height = cell.getHeight();
		height = toDisplaySize(height);

		int h = (int) Math.ceil((double)(height * scale));

		// Same rule as getColWidth(col, scale): one extra pixel whenever scale is not 1.
		if (scale != 1.0) h++;

		return h;
	}

	/**
	 * 取得在指定行列位置上的合并跨度。行或列为0时返回1。
	 * @param row int  指定行位置，下标从1开始
	 * @param col int  指定列位置，下标从1开始
	 * @param includeHideRow boolean 是否包括隐藏的行
	 * @return int  合并后的行数
	 */
	public int getRowSpan(int row, int col, boolean includeHideRow) {
		if (row == 0 || col == 0) return 1;
		if (!isMerged(row, col)) return 1;
		Area area = getMergedArea(row, col);
		int startRow = area.getBeginRow();
		int endRow = area.getEndRow();
		int rowspan = (endRow - startRow + 1);

		if (includeHideRow) return rowspan;

		//下面处理忽略隐藏行的情况
		for (int i = startRow; i <= endRow; i++) {
			if (!isRowVisible(i)) rowspan--;
		}

		return rowspan;
	}

	/**
	 * 取得在指定行列位置上字体垂直对齐方式。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return byte  在指定位置上的字体垂直对齐方式
	 */
	public byte getVAlign(int row, int col) {
		return getCell(row, col).getVAlign();
	}

	/**
	 * 指定行列是否在合并的区域中（areas中），区域的左上角单元格除外。如果不在areas中，或没有合并区域，返回false。
	 * @param row int  行
	 * @param col int  列
	 * @param areas ArrayList  合并区域的列表
	 * @return boolean  如果该行列在areas中产生合并，返回true
	 */
	public boolean inMergedArea(int row, int col, ArrayList areas) {
		if (row < 1 || col < 1) return false;
		if (areas == null || areas.isEmpty()) return false;

		Area area = null;
		for (int i = 0; i < areas.size(); i++) {
			area = (Area) areas.get(i);
			// The top-left cell of an area does not count as covered, but later areas in the list
			// are still tested for it.
			if (row == area.getBeginRow() && col == area.getBeginCol()) continue;
			if (area.contains(row, col)) return true;
		}

		return false;
	}

	/**
	 * 转换参数报表显示类型（公式或是值）
	 */
	public static void inverseTextDraw () {
		// Static, so this affects all parsers; the starting state shows values.
		showExpression = !showExpression;
	}

	private static boolean showExpression = false;

	/**
	 * 指定的单元格是否设置了加粗显示。
	 * @param row int  指定行位置，下标从1开始
	 * @param col int  指定列位置，下标从1开始
	 * @return boolean  是否加粗。
	 */
	public boolean isBold(int row, int col) {
		return getCell(row, col).isBold();
	}

	/**
	 * 取得在指定列是否显示（隐藏），下标同样从1开始。
	 * @param col int  指定列位置
	 * @return boolean  该列是否显示
	 */
	public boolean isColVisible(int col) {
		CalcColCell cc = cellSet.getColCell(col);
		return cc.isVisible();
	}

	/**
	 * 指定的单元格是否设置了斜体显示。
	 * @param row int  指定行位置，下标从1开始
	 * @param col int  指定列位置，下标从1开始
	 * @return boolean  是否斜体。
	 */
	public boolean isItalic(int row, int col) {
		return getCell(row, col).isItalic();
	}

	/**
	 * 是否在指定的行列位置上，是否是合并的单元格。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @return boolean  在指定行列位置上，是否是合并的单元格。
	 */
	public boolean isMerged(int row, int col) {
		return getCell(row, col).isMerged();
	}

	/**
	 * 指定单元格是否是其所在的合并单元格的第一个单元格。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @param includeHide boolean  是否考虑cellSet的隐藏格式。
	 * @return boolean  指定单元格是否是合并单元格的第一个单元格。如果不是合并单元格，返回false。
	 */
	public boolean isMergedFirstCell(int row, int col, boolean includeHide) {
		if (!isMerged(row, col)) return false;

		Area area = getMergedArea(row, col);
		int r1 = area.getBeginRow();
		int c1 = area.getBeginCol();

		if (includeHide) { //包括隐藏，则由合并格式就可以判断
			return (row == r1 && col == c1);
		}

		int r2 = area.getEndRow();
		int c2 = area.getEndCol();
		// The area is scanned row by row, and the first cell in a visible row and column counts as
		// first: rows 2-3, columns 1-2 with column 1 hidden give (2,2). If nothing is visible the
		// result is false.
		for (int r = r1; r <= r2; r++ ) {
			for (int c = c1; c <= c2; c++) {
				if (isRowVisible(r) && isColVisible(c)) {
					return (row == r && col == c);
				}
			}
		}

		return false;
	}

	/**
	 * 指定单元格是否是其所在的合并单元格的第一列单元格。
	 * @param row int  指定行位置
	 * @param col int  指定列位置
	 * @param includeHide boolean  是否考虑cellSet的隐藏格式。
	 * @return boolean  是否是合并单元格的第一列的单元格。
	 */
	public boolean isMergedLeftCell(int row, int col, boolean includeHide) {
		if (!isMerged(row, col)) return false;

		Area area = getMergedArea(row, col);
		int c1 = area.getBeginCol();
		if (includeHide) {
			return (col == c1);
		}

		int c2 = area.getEndCol();
		// The leftmost visible column of the area counts as the left cell; false if every column
		// is hidden.
		for (int c = c1; c <= c2; c++ ) {
			if (isColVisible(c)) {
				return (col == c);
			}
		}

		return false;
	}

	/**
	 * 取得在指定行是否显示（隐藏），下标同样从1开始。
	 * @param row int  指定行位置
	 * @return boolean  该行是否显示
	 */
	public boolean isRowVisible(int row) {
		CalcRowCell rc = cellSet.getCalcRowCell(row);
		return rc.isVisible();
	}

	/**
	 * 指定的单元格是否设置了下划线显示。
	 * @param row int  指定行位置，下标从1开始
	 * @param col int  指定列位置，下标从1开始
	 * @return boolean  是否下划线。
	 */
	public boolean isUnderline(int row, int col) {
		return getCell(row, col).isUnderline();
	}
	
	// 目前原样返回尺寸，不做换算
	private float toDisplaySize(float size){
		return size;
	}
}
