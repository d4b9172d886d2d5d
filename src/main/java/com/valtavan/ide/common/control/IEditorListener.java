package com.valtavan.ide.common.control;

/**
 * 编辑器执行完一个命令后的通知
 */
public interface IEditorListener {
	/**
	 * 命令执行完，网格已改变
	 */
	void commandExcuted();
}
