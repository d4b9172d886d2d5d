/*
 * Edits a check-box cell with one box, or with two boxes for a two-part "a,b" value. isOn turns a
 * stored value into a checked state, and valueOf turns a box back into a value typed by the edit
 * style. isOn and initBox are static, so ESCheckBoxRenderer applies the same rules.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.CheckBox;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * 复选框编辑风格的编辑器：选中时值为选中值，否则为未选值，按复选框的数据类型解析；
 * 没有设选中值时为true/false
 */
public class ESCheckBoxEditor extends AbstractCellEditor implements TableCellEditor, ICellComponent {
	private CheckBox checkBox;
	private boolean twoPart;
	private JCheckBox box = new JCheckBox();
	private JCheckBox box2 = new JCheckBox();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESCheckBoxEditor(CheckBox checkBox, boolean isTwoPart) {
		this.checkBox = checkBox;
		this.twoPart = isTwoPart;
		initBox(checkBox, box);
		initBox(checkBox, box2);
		doublePanel.add(box);
		doublePanel.add(box2);
	}

	/**
	 * Caption and its side come from the edit style; shared with ESCheckBoxRenderer.
	 */
	static void initBox(CheckBox cb, JCheckBox box) {
		box.setText(cb.getCaption());
		box.setHorizontalTextPosition(cb.getTextLocation() == CheckBox.TEXT_LEFT ? SwingConstants.LEFT
				: SwingConstants.RIGHT);
	}

	/**
	 * A value is on when its text equals the on value, or, without an on value, when it is true.
	 */
	static boolean isOn(CheckBox cb, Object value) {
		if (value == null) return false;
		String on = cb.getOnValue();
		// With no on value, both Boolean.TRUE and the text "true" count as checked, so the split
		// text parts of a two-part value still match.
		if (on == null) return Boolean.TRUE.equals(value) || "true".equals(value.toString().trim());
		// Example: with on value "Y", the cell text " Y " trims to "Y", so the box is checked.
		return on.equals(Variant.toString(value).trim());
	}

	private Object valueOf(JCheckBox b) {
		String s = b.isSelected() ? checkBox.getOnValue() : checkBox.getOffValue();
		// Without an on value the result is a Boolean of the box state; with an on value but no
		// off value, an unchecked box gives null.
		if (s == null) return checkBox.getOnValue() == null ? Boolean.valueOf(b.isSelected()) : null;
		return Variant.parse(s, checkBox.getDataType());
	}

	/**
	 * Two-part values are the text "a,b", one value for each box.
	 */
	public Component getCellComponent(Object value) {
		if (!twoPart) {
			box.setSelected(isOn(checkBox, value));
			return box;
		}
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		box.setSelected(ss.length > 0 && isOn(checkBox, ss[0]));
		box2.setSelected(ss.length > 1 && isOn(checkBox, ss[1]));
		return doublePanel;
	}

	public Object getCellEditorValue() {
		if (twoPart) return getStringValue();
		return valueOf(box);
	}

	public String getStringValue() {
		// Each box's value is turned to text and joined with a comma, the same form
		// getCellComponent splits.
		if (twoPart) return Variant.toString(valueOf(box)) + "," + Variant.toString(valueOf(box2));
		return Variant.toString(valueOf(box));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		return getCellComponent(value);
	}

	public void setCellEditable(boolean editable) {
		box.setEnabled(editable);
		box2.setEnabled(editable);
	}
}
