package com.valtavan.ide.common.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 按JComboBoxEx的代码值显示对应的显示值
 */
public class JComboBoxExRenderer extends DefaultTableCellRenderer {
	private JComboBoxEx combo;

	public JComboBoxExRenderer(JComboBoxEx combo) {
		this.combo = combo;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Object disp = value == null ? null : combo.x_getDispItem(value);
		return super.getTableCellRendererComponent(table, disp, isSelected, hasFocus, row, column);
	}
}
