package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * 以文字编辑任意类型的值：改过的文字按Variant解析成数值、布尔、日期或串；
 * 文字未改时保留原来的值，所以序列、记录等不会因打开编辑器而变成串。
 */
public class AllPurposeEditor extends DefaultCellEditor {
	private Object oldValue;
	private String oldText;

	/**
	 * @param field 编辑用的文本框
	 * @param table 所在的表格，文本框用它的字体
	 */
	public AllPurposeEditor(JTextField field, JTableEx table) {
		super(field);
		if (table != null) field.setFont(table.getFont());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		oldValue = value;
		oldText = GM.renderValueText(value);
		return super.getTableCellEditorComponent(table, oldText, isSelected, row, column);
	}

	public Object getCellEditorValue() {
		String text = (String) super.getCellEditorValue();
		if (text.equals(oldText)) return oldValue;
		return Variant.parse(text);
	}
}
