package com.valtavan.app.dwx;

import com.valtavan.app.common.AppUtil;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.Area;
import com.valtavan.common.StringUtils;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;

/**
 * 数据清单及其分页(Page)的显示解析器：按行列给出格子的显示属性、可见性、合并区域和尺寸。
 * 设计界面、运行界面、打印和网页共用。
 * <br>Design mode (isEditing) shows a cell's expression text when it has one; otherwise the stored
 * value is shown through the cell's format.
 */
public class DataListParser {
	private BaseReport report;
	private boolean isEditing;

	/**
	 * 按值显示的解析器
	 * @param report 数据清单或其分页
	 */
	public DataListParser(BaseReport report) {
		this(report, false);
	}

	/**
	 * @param dataList 数据清单
	 * @param isEditing 是否是设计状态，设计状态下显示表达式
	 */
	public DataListParser(DataList dataList, boolean isEditing) {
		this((BaseReport) dataList, isEditing);
	}

	/**
	 * @param page 数据清单运行后的一页
	 * @param isEditing 是否是设计状态
	 */
	public DataListParser(Page page, boolean isEditing) {
		this((BaseReport) page, isEditing);
	}

	private DataListParser(BaseReport report, boolean isEditing) {
		this.report = report;
		this.isEditing = isEditing;
	}

	/**
	 * 取得格子，行列下标从1开始
	 */
	public BaseCell getCell(int row, int col) {
		return (BaseCell) report.getCell(row, col);
	}

	public int getRowCount() {
		return report.getRowCount();
	}

	public int getColCount() {
		return report.getColCount();
	}

	/**
	 * 行是否显示
	 */
	public boolean isRowVisible(int row) {
		return ((RowCell) report.getRowCell(row)).isVisible();
	}

	/**
	 * 列是否显示
	 */
	public boolean isColVisible(int col) {
		return ((ColCell) report.getColCell(col)).isVisible();
	}

	/**
	 * 格子本身是否显示(格子的可视属性)
	 */
	public boolean isCellVisible(int row, int col) {
		return getCell(row, col).isVisible();
	}

	/**
	 * 行高，隐藏行为0；小数部分舍去
	 */
	public int getRowHeight(int row) {
		if (!isRowVisible(row)) return 0;
		return (int) report.getRowCell(row).getHeight();
	}

	/**
	 * 列宽，隐藏列为0；小数部分进位
	 */
	public int getColWidth(int col) {
		if (!isColVisible(col)) return 0;
		return (int) Math.ceil(report.getColCell(col).getWidth());
	}

	/**
	 * 格子是否是合并区域的主格
	 */
	public boolean isMerged(int row, int col) {
		return getCell(row, col).isMerged();
	}

	/**
	 * 以(row, col)为左上角的合并区域，超出清单的部分截掉；不是合并格时返回null
	 */
	public Area getMergedArea(int row, int col) {
		BaseCell cell = getCell(row, col);
		if (!cell.isMerged()) return null;
		int r2 = Math.min(row + cell.getRowMergedCount() - 1, getRowCount());
		int c2 = Math.min(col + cell.getColMergedCount() - 1, getColCount());
		return new Area(row, col, r2, c2);
	}

	/**
	 * 指定格子所在的合并区域(在areas中找)，不在任何区域中时返回null
	 */
	public Area getInMergedArea(int row, int col, ArrayList areas) {
		if (row < 1 || col < 1 || areas == null) return null;
		for (int i = 0; i < areas.size(); i++) {
			Area area = (Area) areas.get(i);
			if (area.contains(row, col)) return area;
		}
		return null;
	}

	/**
	 * 格子是否被areas中的合并区域覆盖，区域的左上角格子不算
	 */
	public boolean inMergedArea(int row, int col, ArrayList areas) {
		if (row < 1 || col < 1 || areas == null) return false;
		for (int i = 0; i < areas.size(); i++) {
			Area area = (Area) areas.get(i);
			if (row == area.getBeginRow() && col == area.getBeginCol()) continue;
			if (area.contains(row, col)) return true;
		}
		return false;
	}

	/**
	 * 格子所在的合并区域(从各主格找)，不在任何合并区域中时返回null
	 */
	private Area findMergedArea(int row, int col) {
		for (int r = row; r >= 1; r--) {
			for (int c = col; c >= 1; c--) {
				Area a = getMergedArea(r, c);
				if (a != null && a.contains(row, col)) return a;
			}
		}
		return null;
	}

	/**
	 * 格子是否是它所在合并区域中第一个显示出来的格子
	 * @param includeHide 为true时不考虑隐藏的行列，左上角格子就是第一个
	 */
	public boolean isMergedFirstCell(int row, int col, boolean includeHide) {
		Area area = findMergedArea(row, col);
		if (area == null) return false;
		if (includeHide) return row == area.getBeginRow() && col == area.getBeginCol();
		// The first cell is the top-left one of the visible rows and columns; false if all hidden.
		for (int r = area.getBeginRow(); r <= area.getEndRow(); r++) {
			if (!isRowVisible(r)) continue;
			for (int c = area.getBeginCol(); c <= area.getEndCol(); c++) {
				if (isColVisible(c)) return row == r && col == c;
			}
		}
		return false;
	}

	/**
	 * 格子是否在它所在合并区域的第一个显示列上
	 */
	public boolean isMergedLeftCell(int row, int col, boolean includeHide) {
		Area area = findMergedArea(row, col);
		if (area == null) return false;
		if (includeHide) return col == area.getBeginCol();
		for (int c = area.getBeginCol(); c <= area.getEndCol(); c++) {
			if (isColVisible(c)) return col == c;
		}
		return false;
	}

	/**
	 * 合并格子的宽度，不是合并格时为列宽
	 * @param includeHideCol 是否包括隐藏列的宽度
	 * @param scale 显示比例
	 */
	public int getMergedWidth(int row, int col, boolean includeHideCol, float scale) {
		Area area = getMergedArea(row, col);
		if (area == null) return (int) (getColWidth(col) * scale);
		int w = 0;
		for (int c = area.getBeginCol(); c <= area.getEndCol(); c++) {
			if (includeHideCol || isColVisible(c)) {
				w += (int) Math.ceil(report.getColCell(c).getWidth());
			}
		}
		return (int) (w * scale);
	}

	public int getMergedHeight(int row, int col, boolean includeHideRow) {
		return getMergedHeight(row, col, includeHideRow, 1);
	}

	/**
	 * 合并格子的高度，不是合并格时为行高
	 */
	public int getMergedHeight(int row, int col, boolean includeHideRow, float scale) {
		Area area = getMergedArea(row, col);
		if (area == null) return (int) (getRowHeight(row) * scale);
		int h = 0;
		for (int r = area.getBeginRow(); r <= area.getEndRow(); r++) {
			if (includeHideRow || isRowVisible(r)) {
				h += (int) report.getRowCell(r).getHeight();
			}
		}
		return (int) (h * scale);
	}

	/**
	 * 格子显示的文字：设计状态下有表达式时为表达式，否则为按格式显示的值
	 */
	public String getDispValue(int row, int col) {
		BaseCell cell = getCell(row, col);
		// A design cell without an expression holds a constant, which is shown like a value.
		if (isEditing && cell.getExpString() != null) {
			return cell.getExpString();
		}
		Object val = cell.getValue();
		if (val instanceof Number || val instanceof String || val instanceof Date) {
			String format = cell.getFormat();
			if (StringUtils.isValidString(format)) return Variant.format(val, format);
		}
		return Variant.toString(val);
	}

	public Font getFont(int row, int col) {
		BaseCell cell = getCell(row, col);
		int style = Font.PLAIN;
		if (cell.isBold()) style |= Font.BOLD;
		if (cell.isItalic()) style |= Font.ITALIC;
		return new Font(cell.getFontName(), style, cell.getFontSize());
	}

	public Color getBackColor(int row, int col) {
		return AppUtil.getColor(getCell(row, col).getBackColor());
	}

	public Color getForeColor(int row, int col) {
		return AppUtil.getColor(getCell(row, col).getForeColor());
	}

	public byte getHAlign(int row, int col) {
		return getCell(row, col).getHAlign();
	}

	public byte getVAlign(int row, int col) {
		return getCell(row, col).getVAlign();
	}

	public int getIndent(int row, int col) {
		return (int) getCell(row, col).getIndent();
	}

	public boolean isTextWrap(int row, int col) {
		return getCell(row, col).isTextWrap();
	}

	public boolean isUnderline(int row, int col) {
		return getCell(row, col).isUnderline();
	}

	/**
	 * 图片在格子中显示的宽高：放得下时按原大小，否则按比例缩小到格子里
	 * @return {宽, 高}
	 */
	public int[] getImageWH(Image image, int row, int col) {
		int iw = image.getWidth(null);
		int ih = image.getHeight(null);
		int w = getMergedWidth(row, col, false, 1);
		int h = getMergedHeight(row, col, false);
		if (iw > w || ih > h) {
			// The smaller of the two ratios keeps the whole picture inside the cell.
			double ratio = Math.min((double) w / iw, (double) h / ih);
			iw = (int) (iw * ratio);
			ih = (int) (ih * ratio);
		}
		return new int[] {iw, ih};
	}
}
