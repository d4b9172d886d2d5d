package com.valtavan.ide.common.swing;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * 带代码值的下拉框：data中存放显示值，codeData中按相同位置存放代码值。
 * 可编辑时输入的文字不在列表中，x_getSelectedItem直接返回该文字。
 */
public class JComboBoxEx extends JComboBox {
	/** 显示值 */
	public DefaultComboBoxModel data = new DefaultComboBoxModel();
	/** 代码值，与data按位置对应 */
	public Vector codeData = new Vector();

	public JComboBoxEx() {
		setModel(data);
	}

	/**
	 * 设置代码值和显示值，两者复制后使用
	 */
	public void x_setData(Vector codes, Vector disps) {
		// The codes come first: adding the first item selects it and fires the action listeners,
		// which read x_getSelectedItem.
		codeData = new Vector(codes);
		data.removeAllElements();
		for (int i = 0; i < disps.size(); i++) {
			data.addElement(disps.get(i));
		}
	}

	/**
	 * 与其它控件共用代码值和显示值
	 */
	public void x_setModel(Vector codes, DefaultComboBoxModel model) {
		codeData = codes;
		data = model;
		setModel(model);
	}

	/**
	 * 以字符串列表作为显示值和代码值
	 */
	public void setListData(Vector items) {
		x_setData(items, items);
	}

	/**
	 * @param items 逗号分隔的项，括号和引号中的逗号不分隔
	 */
	public void setListData(String items) {
		setListData(JListEx.split(items));
	}

	/**
	 * 选中项的代码值；可编辑时输入的列表外文字原样返回
	 */
	public Object x_getSelectedItem() {
		int index = getSelectedIndex();
		if (index >= 0) return index < codeData.size() ? codeData.get(index) : data.getElementAt(index);
		return getSelectedItem();
	}

	/**
	 * 按代码值选中；代码不在列表中时，可编辑的下拉框显示该值，否则不选任何项
	 */
	public void x_setSelectedCodeItem(Object code) {
		int index = codeData.indexOf(code);
		if (index >= 0 && index < data.getSize()) {
			setSelectedIndex(index);
		} else if (isEditable()) {
			setSelectedItem(code);
		} else {
			setSelectedIndex(-1);
		}
	}

	/**
	 * 代码值对应的显示值，代码不在列表中时返回代码本身
	 */
	public Object x_getDispItem(Object code) {
		int index = codeData.indexOf(code);
		if (index >= 0 && index < data.getSize()) return data.getElementAt(index);
		return code;
	}
}
