/*
 * Shows a check-box cell read-only, with the same caption and checked rule as ESCheckBoxEditor, as
 * one box or as two for a two-part "a,b" value, and recolours it for the table each time.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.CheckBox;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 复选框编辑风格的显示
 */
public class ESCheckBoxRenderer implements TableCellRenderer, ICellComponent {
	private CheckBox checkBox;
	private boolean twoPart;
	private JCheckBox box = new JCheckBox();
	private JCheckBox box2 = new JCheckBox();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESCheckBoxRenderer(CheckBox checkBox, boolean isTwoPart) {
		this.checkBox = checkBox;
		this.twoPart = isTwoPart;
		ESCheckBoxEditor.initBox(checkBox, box);
		ESCheckBoxEditor.initBox(checkBox, box2);
		doublePanel.add(box);
		doublePanel.add(box2);
	}

	public Component getCellComponent(Object value) {
		if (!twoPart) {
			box.setSelected(ESCheckBoxEditor.isOn(checkBox, value));
			return box;
		}
		// Only the first two comma parts are read; a missing part leaves its box unchecked.
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		box.setSelected(ss.length > 0 && ESCheckBoxEditor.isOn(checkBox, ss[0]));
		box2.setSelected(ss.length > 1 && ESCheckBoxEditor.isOn(checkBox, ss[1]));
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
		// The boxes are reused across cells, so colours and font are set on every call.
		return CellAppr.getCellAppr(table, isSelected).apply(getCellComponent(value));
	}

	public void setCellEditable(boolean editable) {
	}
}
