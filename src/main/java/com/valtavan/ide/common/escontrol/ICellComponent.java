/*
 * Shared by the edit-style renderers and editors so that each can load a value, read its text
 * back, and switch editing on or off.
 */
package com.valtavan.ide.common.escontrol;

import java.awt.Component;

/**
 * 按编辑风格显示或编辑一个单元格值的控件
 */
public interface ICellComponent {
	/**
	 * 显示值的控件
	 */
	public Component getCellComponent(Object value);

	/**
	 * 控件中当前值的文字
	 */
	public String getStringValue();

	public void setCellEditable(boolean editable);
}
