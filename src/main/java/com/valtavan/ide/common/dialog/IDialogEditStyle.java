/*
 * Lets callers load, show and read back any edit-style dialog without knowing its class.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.EditStyle;

/**
 * 编辑风格的配置对话框：先setEditStyle，显示后getOption为0(确定)时用getEditStyle取结果
 */
public interface IDialogEditStyle {
	public void setEditStyle(EditStyle es);

	public EditStyle getEditStyle();

	public int getOption();
}
