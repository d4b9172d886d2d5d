/*
 * Draws a cell value as masked text, in one password field or, when built two-part, in two fields
 * that take the first and second comma-separated pieces. The same components are reused for every
 * cell drawn, and CellAppr styles them for the table and the selection state. The renderer never
 * edits, so setCellEditable does nothing.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 密码编辑风格的显示：每个字符显示为掩码
 */
public class ESPasswordBoxRenderer implements TableCellRenderer, ICellComponent {
	private boolean twoPart;
	private JPasswordField field = new JPasswordField();
	private JPasswordField field2 = new JPasswordField();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESPasswordBoxRenderer(boolean isTwoPart) {
		this.twoPart = isTwoPart;
		doublePanel.add(field);
		doublePanel.add(field2);
	}

	public Component getCellComponent(Object value) {
		if (!twoPart) {
			field.setText(Variant.toString(value));
			return field;
		}
		// This is the same split as the editor uses: null clears both fields, and a value with no
		// comma leaves the second field empty.
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		field.setText(ss.length > 0 ? ss[0] : "");
		field2.setText(ss.length > 1 ? ss[1] : "");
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
		return CellAppr.getCellAppr(table, isSelected).apply(getCellComponent(value));
	}

	public void setCellEditable(boolean editable) {
	}
}
