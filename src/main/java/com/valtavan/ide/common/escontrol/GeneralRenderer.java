/*
 * Formats each value with a pattern through Variant.format and right-aligns numbers. When the
 * pattern raises IllegalArgumentException, it falls back to GM's plain text instead.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 按格式串显示值：数值用DecimalFormat，日期用SimpleDateFormat，数值靠右
 */
public class GeneralRenderer extends DefaultTableCellRenderer {
	private String format;

	public GeneralRenderer(String format) {
		this.format = format;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String text;
		try {
			text = Variant.format(value, format);
		} catch (IllegalArgumentException e) {
			// A pattern that does not fit the value shows the plain text.
			text = GM.renderValueText(value);
		}
		// Alignment is set on every call because the same label is reused for each cell, and
		// otherwise it would keep the previous cell's setting.
		setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
