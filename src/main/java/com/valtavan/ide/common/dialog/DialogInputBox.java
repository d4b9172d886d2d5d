/*
 * Configures an InputBox style. With no rows of its own, it puts the data type at row 1, and
 * getEditStyle always returns a new InputBox.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.EditStyle;
import com.valtavan.dm.InputBox;

/**
 * 输入框编辑风格的配置：数据类型
 */
public class DialogInputBox extends DialogEditStyleBase {
	public DialogInputBox() {
		super(true);
		layoutRows(1, true, 320, 130);
	}

	public void setEditStyle(EditStyle es) {
		if (es instanceof InputBox) setDataType(((InputBox) es).getDataType());
	}

	public EditStyle getEditStyle() {
		InputBox ib = new InputBox();
		ib.setDataType(getDataType());
		return ib;
	}
}
