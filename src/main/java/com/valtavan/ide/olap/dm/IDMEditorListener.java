package com.valtavan.ide.olap.dm;

import java.awt.Component;

/**
 * 多维编辑器的侦听接口，由编辑器所在的页实现：选择改变时刷新菜单，右击时弹出菜单，
 * 双击单元格时执行页的动作(如展开、折叠维节点)
 */
public interface IDMEditorListener {
	/**
	 * 选择状态改变了
	 * @param selectState -1没有选择，1单元格，2全部，3整行，4整列
	 * @param keyEvent 是否由键盘引起
	 */
	void selectStateChanged(byte selectState, boolean keyEvent);

	/**
	 * 右击了控件
	 * @param invoker 右击的组件
	 */
	void rightClicked(Component invoker, int x, int y);

	/**
	 * 双击了单元格
	 */
	void doubleClicked(int row, int col);

	/**
	 * 编辑器执行了修改
	 */
	void commandExecuted();
}
