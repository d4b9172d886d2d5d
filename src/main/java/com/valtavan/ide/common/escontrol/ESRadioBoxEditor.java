/*
 * Edits a cell through one radio button per RadioBox code and yields the selected code, parsed to
 * the box's data type when the code is a string. Two button rows are built in every mode. In
 * two-part mode both rows are shown and the value is the text "a,b" of the two selected codes. The
 * static helpers are also used by ESRadioBoxRenderer.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.dm.RadioBox;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 单选框编辑风格的编辑器：每个编码一个单选按钮，显示其显示值，值为选中的编码
 */
public class ESRadioBoxEditor extends AbstractCellEditor implements TableCellEditor, ICellComponent {
	private RadioBox radioBox;
	private boolean twoPart;
	/**
	 * The second row and panel2 are shown only in two-part mode, but they are built in both modes.
	 */
	private JRadioButton[] buttons, buttons2;
	private JPanel panel, panel2;
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));

	public ESRadioBoxEditor(RadioBox radioBox, boolean isTwoPart) {
		this.radioBox = radioBox;
		this.twoPart = isTwoPart;
		buttons = newButtons(radioBox);
		buttons2 = newButtons(radioBox);
		panel = newPanel(buttons);
		panel2 = newPanel(buttons2);
		doublePanel.add(panel);
		doublePanel.add(panel2);
	}

	/**
	 * One button a code, labelled with the display value at the same index, or with the code when
	 * there is none. Shared with ESRadioBoxRenderer.
	 */
	static JRadioButton[] newButtons(RadioBox rb) {
		List codes = rb.getCodes();
		List disps = rb.getDispValues();
		int n = codes == null ? 0 : codes.size();
		JRadioButton[] bs = new JRadioButton[n];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < n; i++) {
			// When disps is shorter than codes, the remaining buttons are labelled with the code
			// text instead.
			Object disp = disps != null && i < disps.size() ? disps.get(i) : codes.get(i);
			bs[i] = new JRadioButton(Variant.toString(disp));
			group.add(bs[i]);
		}
		return bs;
	}

	static JPanel newPanel(JRadioButton[] bs) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for (int i = 0; i < bs.length; i++) {
			p.add(bs[i]);
		}
		return p;
	}

	/**
	 * Selects the button whose code has the value's text; no match leaves none selected.
	 */
	static void select(RadioBox rb, JRadioButton[] bs, Object value) {
		if (bs.length == 0) return;
		// All buttons share the one ButtonGroup made in newButtons, so the group is reached
		// through the first button's model. Clearing it first means a value with no matching code
		// leaves nothing selected.
		ButtonGroup group = ((DefaultButtonModel) bs[0].getModel()).getGroup();
		group.clearSelection();
		if (value == null) return;
		String text = Variant.toString(value).trim();
		for (int i = 0; i < bs.length; i++) {
			// Both sides are trimmed, so code 2 matches the piece " 2" from splitting "1, 2".
			if (text.equals(Variant.toString(rb.getCodes().get(i)).trim())) {
				bs[i].setSelected(true);
				return;
			}
		}
	}

	private Object valueOf(JRadioButton[] bs) {
		for (int i = 0; i < bs.length; i++) {
			if (bs[i].isSelected()) {
				Object code = radioBox.getCodes().get(i);
				// A string code is parsed into the box's data type, so the editor value has that
				// type and not the raw code text.
				return code instanceof String ? Variant.parse((String) code, radioBox.getDataType()) : code;
			}
		}
		return null;
	}

	/**
	 * Two-part values are the text "a,b", one code for each row of buttons.
	 */
	public Component getCellComponent(Object value) {
		if (!twoPart) {
			select(radioBox, buttons, value);
			return panel;
		}
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		select(radioBox, buttons, ss.length > 0 ? ss[0] : null);
		select(radioBox, buttons2, ss.length > 1 ? ss[1] : null);
		return doublePanel;
	}

	public Object getCellEditorValue() {
		if (twoPart) return getStringValue();
		return valueOf(buttons);
	}

	public String getStringValue() {
		// Each part is the selected code after type conversion, turned back into text and joined
		// with a comma.
		if (twoPart) return Variant.toString(valueOf(buttons)) + "," + Variant.toString(valueOf(buttons2));
		return Variant.toString(valueOf(buttons));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		return getCellComponent(value);
	}

	public void setCellEditable(boolean editable) {
		// buttons and buttons2 have the same length because both come from newButtons on the same
		// RadioBox.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setEnabled(editable);
			buttons2[i].setEnabled(editable);
		}
	}
}
