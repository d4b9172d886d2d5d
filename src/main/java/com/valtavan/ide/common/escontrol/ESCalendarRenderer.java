/*
 * Shows a calendar-style cell read-only, either as formatted text or as two text fields for a
 * two-part "a,b" value, and recolours it for the table on each call.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * 日历编辑风格的显示：日期按格式串，没有格式时按日期、时间或日期时间的缺省格式
 */
public class ESCalendarRenderer implements TableCellRenderer, ICellComponent {
	private boolean twoPart;
	private String format;
	private JTextField textField = new JTextField();
	private JTextField textField2 = new JTextField();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESCalendarRenderer(boolean isTwoPart, String format) {
		this.twoPart = isTwoPart;
		this.format = format;
		doublePanel.add(textField);
		doublePanel.add(textField2);
	}

	public Component getCellComponent(Object value) {
		if (!twoPart) {
			String text;
			try {
				// If Variant.format throws IllegalArgumentException for the value or pattern, the
				// plain text form is shown instead.
				text = Variant.format(value, format);
			} catch (IllegalArgumentException e) {
				text = Variant.toString(value);
			}
			textField.setText(text);
			return textField;
		}
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		textField.setText(ss.length > 0 ? ss[0] : "");
		textField2.setText(ss.length > 1 ? ss[1] : "");
		return doublePanel;
	}

	/**
	 * Always empty; a renderer holds no value to return.
	 */
	public String getStringValue() {
		return "";
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The same text fields are reused for every cell, so the table's colours and font, or its
		// selection colours, are applied again each time.
		return CellAppr.getCellAppr(table, isSelected).apply(getCellComponent(value));
	}

	public void setCellEditable(boolean editable) {
	}
}
