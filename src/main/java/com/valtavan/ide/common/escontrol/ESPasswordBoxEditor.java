/*
 * Edits a table cell's value in a password field, or in two side-by-side password fields when
 * built two-part. getCellComponent loads the cell value into the fields and returns the component
 * that JTable shows. getCellEditorValue and getStringValue read the typed characters back, joining
 * the two parts with a comma.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 密码编辑风格的编辑器：输入的字符不显示，值为输入的串
 */
public class ESPasswordBoxEditor extends AbstractCellEditor implements TableCellEditor, ICellComponent {
	private boolean twoPart;
	private JPasswordField field = new JPasswordField();
	private JPasswordField field2 = new JPasswordField();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESPasswordBoxEditor(boolean isTwoPart) {
		this.twoPart = isTwoPart;
		doublePanel.add(field);
		doublePanel.add(field2);
	}

	/**
	 * Two-part values are the text "a,b", one in each field.
	 */
	public Component getCellComponent(Object value) {
		if (!twoPart) {
			field.setText(Variant.toString(value));
			return field;
		}
		// A null value clears both fields, and text with no comma fills only the first. Only the
		// first two pieces of the split are used, so "x,y,z" shows x and y.
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		field.setText(ss.length > 0 ? ss[0] : "");
		field2.setText(ss.length > 1 ? ss[1] : "");
		return doublePanel;
	}

	public Object getCellEditorValue() {
		return getStringValue();
	}

	public String getStringValue() {
		String s = new String(field.getPassword());
		// Two-part mode always adds the comma, so two empty fields give ",".
		if (twoPart) s += "," + new String(field2.getPassword());
		return s;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		return getCellComponent(value);
	}

	public void setCellEditable(boolean editable) {
		field.setEditable(editable);
		field2.setEditable(editable);
	}
}
