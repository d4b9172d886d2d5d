package com.valtavan.ide.common.swing;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * 用JComboBoxEx编辑表格单元格：单元格中存代码值，下拉框中显示显示值
 */
public class JComboBoxExEditor extends DefaultCellEditor {
	private JComboBoxEx combo;

	public JComboBoxExEditor(JComboBoxEx combo) {
		super(combo);
		this.combo = combo;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		combo.x_setSelectedCodeItem(value);
		return combo;
	}

	public Object getCellEditorValue() {
		return combo.x_getSelectedItem();
	}
}
