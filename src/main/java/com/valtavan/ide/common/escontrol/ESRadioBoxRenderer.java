/*
 * Draws a cell value as a row of radio buttons, one per RadioBox code, using ESRadioBoxEditor's
 * helpers to build the rows and select the matching code. In two-part mode the comma-separated
 * value fills two rows shown side by side. The same components serve every cell drawn and are
 * styled by CellAppr for the table and selection state.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.RadioBox;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 单选框编辑风格的显示
 */
public class ESRadioBoxRenderer implements TableCellRenderer, ICellComponent {
	private RadioBox radioBox;
	private boolean twoPart;
	private JRadioButton[] buttons, buttons2;
	private JPanel panel, panel2;
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESRadioBoxRenderer(RadioBox radioBox, boolean isTwoPart) {
		this.radioBox = radioBox;
		this.twoPart = isTwoPart;
		buttons = ESRadioBoxEditor.newButtons(radioBox);
		buttons2 = ESRadioBoxEditor.newButtons(radioBox);
		panel = ESRadioBoxEditor.newPanel(buttons);
		panel2 = ESRadioBoxEditor.newPanel(buttons2);
		doublePanel.add(panel);
		doublePanel.add(panel2);
	}

	public Component getCellComponent(Object value) {
		if (!twoPart) {
			ESRadioBoxEditor.select(radioBox, buttons, value);
			return panel;
		}
		// A missing piece passes null, which clears that row's selection.
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		ESRadioBoxEditor.select(radioBox, buttons, ss.length > 0 ? ss[0] : null);
		ESRadioBoxEditor.select(radioBox, buttons2, ss.length > 1 ? ss[1] : null);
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
