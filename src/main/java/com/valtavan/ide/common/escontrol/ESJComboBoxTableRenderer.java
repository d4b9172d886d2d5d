/*
 * Shows a drop-down-table cell read-only by looking up its code in the lookup table and displaying
 * that row's display text, with the table's colours applied on each call.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.ListRef;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.Variant;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * 下拉表格编辑风格的显示：值为编码，显示编码所在行的显示列
 */
public class ESJComboBoxTableRenderer implements TableCellRenderer, ICellComponent {
	private JTableEx table;
	private ListRef listRef;
	private JTextField textField = new JTextField();

	public ESJComboBoxTableRenderer(JTableEx table, ListRef listRef) {
		this.table = table;
		this.listRef = listRef;
	}

	/**
	 * A value that is the code of no row shows as itself.
	 */
	public Component getCellComponent(Object value) {
		// If the code column name is not found, the index is negative and the loop is skipped, so
		// the raw value is shown.
		int codeCol = table.data.findColumn(listRef.getCodeColName());
		String text = Variant.toString(value);
		for (int row = 0; codeCol >= 0 && row < table.data.getRowCount(); row++) {
			// The first row whose code equals the value wins; later rows with the same code are
			// never reached.
			if (Variant.isEquals(table.data.getValueAt(row, codeCol), value)) {
				text = ESJComboBoxTableEditor.getDispValue(table, listRef, row);
				break;
			}
		}
		textField.setText(text);
		return textField;
	}

	/**
	 * Always empty; a renderer holds no value to return.
	 */
	public String getStringValue() {
		return "";
	}

	public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return CellAppr.getCellAppr(jtable, isSelected).apply(getCellComponent(value));
	}

	public void setCellEditable(boolean editable) {
	}
}
