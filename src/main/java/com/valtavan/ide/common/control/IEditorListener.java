package com.valtavan.ide.common.control;

import java.awt.Component;

/**
 * 编辑器执行完一个命令后的通知
 */
public interface IEditorListener {
	/**
	 * 命令执行完，网格已改变
	 */
	void commandExcuted();

	/**
	 * 选择状态改变
	 * @param selectState 编辑器的选择状态：-1无选择，1格子，2全部，3行，4列
	 * @param keyEvent 是否由按键引起
	 */
	void selectStateChanged(byte selectState, boolean keyEvent);

	/**
	 * 在编辑控件上右击，弹出菜单
	 */
	void rightClicked(Component target, int x, int y);
}
