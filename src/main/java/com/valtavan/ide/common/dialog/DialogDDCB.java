/*
 * Edits a check-box edit style. setEditStyle copies an existing CheckBox into the caption, on
 * value, off value and text location fields, plus the base class's data type. getEditStyle builds
 * a new CheckBox from those fields.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.CheckBox;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 复选框编辑风格的配置：标题、选中值、未选值、标题位置和数据类型
 */
public class DialogDDCB extends DialogEditStyleBase {
	JTextField jTFCaption = new JTextField();
	JTextField jTFOnValue = new JTextField();
	JTextField jTFOffValue = new JTextField();
	JComboBoxEx jCBLocation = new JComboBoxEx();

	/**
	 * @param modal 是否为模式对话框
	 */
	public DialogDDCB(boolean modal) {
		super(modal);
		Vector codes = new Vector(), disps = new Vector();
		codes.add(new Byte(CheckBox.TEXT_LEFT));
		codes.add(new Byte(CheckBox.TEXT_RIGHT));
		disps.add(mm.getMessage("dialogddcb.left"));
		disps.add(mm.getMessage("dialogddcb.right"));
		jCBLocation.x_setData(codes, disps);
		// Text right is preselected, so a new style shows its caption on the right unless one is
		// loaded.
		jCBLocation.x_setSelectedCodeItem(new Byte(CheckBox.TEXT_RIGHT));
		panelCenter.add(new JLabel(mm.getMessage("dialogddcb.caption")), GM.getGBC(1, 1));
		panelCenter.add(jTFCaption, GM.getGBC(1, 2, true));
		panelCenter.add(new JLabel(mm.getMessage("dialogddcb.onvalue")), GM.getGBC(2, 1));
		panelCenter.add(jTFOnValue, GM.getGBC(2, 2, true));
		panelCenter.add(new JLabel(mm.getMessage("dialogddcb.offvalue")), GM.getGBC(3, 1));
		panelCenter.add(jTFOffValue, GM.getGBC(3, 2, true));
		panelCenter.add(new JLabel(mm.getMessage("dialogddcb.location")), GM.getGBC(4, 1));
		panelCenter.add(jCBLocation, GM.getGBC(4, 2, true));
		layoutRows(5, true, 360, 240);
	}

	public void setEditStyle(EditStyle es) {
		// Any other edit style is ignored, and the fields keep their current contents.
		if (!(es instanceof CheckBox)) return;
		CheckBox cb = (CheckBox) es;
		jTFCaption.setText(cb.getCaption());
		jTFOnValue.setText(cb.getOnValue());
		jTFOffValue.setText(cb.getOffValue());
		jCBLocation.x_setSelectedCodeItem(new Byte(cb.getTextLocation()));
		setDataType(cb.getDataType());
	}

	/**
	 * An empty field gives null, so a box without values stands for true/false.
	 */
	public EditStyle getEditStyle() {
		CheckBox cb = new CheckBox();
		cb.setCaption(text(jTFCaption));
		cb.setOnValue(text(jTFOnValue));
		cb.setOffValue(text(jTFOffValue));
		cb.setTextLocation(((Byte) jCBLocation.x_getSelectedItem()).byteValue());
		cb.setDataType(getDataType());
		return cb;
	}

	private static String text(JTextField tf) {
		String s = tf.getText();
		// Text is not trimmed, so a single space is kept as a value while only a truly empty field
		// gives null.
		return s == null || s.length() == 0 ? null : s;
	}
}
