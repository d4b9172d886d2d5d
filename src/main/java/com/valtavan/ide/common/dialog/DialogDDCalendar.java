/*
 * Edits a drop-down calendar edit style: a type box plus the base class's data type, loaded from a
 * Calendar by setEditStyle and turned into a new Calendar by getEditStyle.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.Calendar;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.util.Vector;

import javax.swing.JLabel;

/**
 * 下拉日历编辑风格的配置：日历类型(日期时间、日期、时间、年月)和数据类型
 */
public class DialogDDCalendar extends DialogEditStyleBase {
	JComboBoxEx jCBType = new JComboBoxEx();

	/**
	 * @param modal 是否为模式对话框
	 */
	public DialogDDCalendar(boolean modal) {
		super(modal);
		Vector codes = new Vector(), disps = new Vector();
		// Types are every byte from TYPE_DATETIME to TYPE_MONTH. Each is labelled by the message
		// key "dialogddcalendar.type" plus its number, so a new type needs a value inside that
		// range and its own key.
		for (byte t = Calendar.TYPE_DATETIME; t <= Calendar.TYPE_MONTH; t++) {
			codes.add(new Byte(t));
			disps.add(mm.getMessage("dialogddcalendar.type" + t));
		}
		jCBType.x_setData(codes, disps);
		jCBType.x_setSelectedCodeItem(new Byte(Calendar.TYPE_DATETIME));
		panelCenter.add(new JLabel(mm.getMessage("dialogddcalendar.type")), GM.getGBC(1, 1));
		panelCenter.add(jCBType, GM.getGBC(1, 2, true));
		layoutRows(2, true, 320, 150);
	}

	public void setEditStyle(EditStyle es) {
		// A style of another kind leaves the dialog unchanged.
		if (!(es instanceof Calendar)) return;
		Calendar c = (Calendar) es;
		jCBType.x_setSelectedCodeItem(new Byte(c.getType()));
		setDataType(c.getDataType());
	}

	public EditStyle getEditStyle() {
		Calendar c = new Calendar();
		c.setType(((Byte) jCBType.x_getSelectedItem()).byteValue());
		c.setDataType(getDataType());
		return c;
	}
}
