package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * 下拉列表中把边框设置代码显示为对应的图标
 */
public class BorderComboBoxRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
		if (value instanceof Byte) setIcon(GM.getImageIcon(((Byte) value).byteValue()));
		setText(" ");
		return this;
	}
}
