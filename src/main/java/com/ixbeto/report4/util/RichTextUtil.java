/*
 * Exposes the script constants of the common rich-text utility and one method that splits a cell's
 * text into lines using the cell's font name, size, colour, bold, italic and underline.
 */
package com.ixbeto.report4.util;

import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;

import java.util.ArrayList;

/**
 * 报表单元格中的富文本：解析和分行交给com.valtavan.cellset.common.RichTextUtil，字体取单元格的
 */
public class RichTextUtil {
	public static final byte RICH_SCRIPT_SUB = com.valtavan.cellset.common.RichTextUtil.RICH_SCRIPT_SUB;
	public static final byte RICH_SCRIPT_SUPER = com.valtavan.cellset.common.RichTextUtil.RICH_SCRIPT_SUPER;

	private RichTextUtil() {
	}

	/**
	 * 把单元格的富文本分成行，只在换行标签处分行
	 * @param report 单元格所在的报表
	 * @return com.valtavan.cellset.common.RichTextLine的列表
	 */
	public static ArrayList getRichTextLineList(IReport report, INormalCell cell, String text) {
		// Only the text and the cell's font settings vary between calls; the remaining arguments
		// are fixed at 0 and false.
		return com.valtavan.cellset.common.RichTextUtil.getRichTextLineList(text, 0, 0, (byte) 0, (byte) 0, 0,
				false, cell.getFontName(), cell.getFontSize(), cell.getForeColor(), cell.isBold(), cell.isItalic(),
				cell.isUnderline());
	}
}
