/*
 * Chooses the display value, then the raw value, and converts the result through Variant. In edit
 * mode the display value is ignored even when set, and the cell format is applied only to a raw
 * value outside edit mode.
 */
package com.ixbeto.report4.control;

import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.valtavan.util.Variant;

/**
 * 单元格的显示
 */
public class ControlUtils {
	private ControlUtils() {
	}

	/**
	 * 单元格显示的文字：有显示值时为显示值，否则为按格式转换的值，没有值时为空串
	 * @param isEdit 为true时取编辑用的文字，即值本身的串形式
	 */
	public static String getCellText(IReport report, int row, short col, boolean isEdit) {
		INormalCell cell = report.getCell(row, col);
		boolean disp = !isEdit && cell.getDispValue() != null;
		Object value = disp ? cell.getDispValue() : cell.getValue();
		if (value == null) {
			return "";
		}
		return isEdit || disp ? Variant.toString(value) : Variant.format(value, cell.getFormat());
	}
}
