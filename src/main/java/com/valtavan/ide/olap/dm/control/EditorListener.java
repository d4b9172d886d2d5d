package com.valtavan.ide.olap.dm.control;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 多维编辑控件的事件侦听接口，控件把用户的输入、选择和调整行列大小通知给编辑器
 */
public interface EditorListener {
	/**
	 * 单元格的文字输入完成
	 */
	void cellTextInput(int row, int col, String text);

	/**
	 * 正在编辑框中输入，text为编辑框中当前的全部文字
	 */
	void editorInputing(String text);

	/**
	 * 拖动列首改变了列宽
	 * @param cols 要改变宽度的列号(Short)
	 */
	void columnWidthChange(Vector cols, float newWidth);

	/**
	 * 拖动行首改变了行高
	 * @param rows 要改变高度的行号(Integer)
	 */
	void rowHeightChange(Vector rows, float newHeight);

	/**
	 * 选择区域改变了
	 * @param areas 选中的区域(Area)
	 * @param rows 整行选中的行号(Integer)
	 * @param cols 整列选中的列号(Short)
	 * @param selectedAll 是否点了左上角选中全部
	 * @param keyEvent 是否由键盘引起
	 */
	void regionsSelect(Vector areas, Vector rows, Vector cols, boolean selectedAll, boolean keyEvent);

	/**
	 * 双击单元格
	 */
	void doubleClicked(MouseEvent e);

	/**
	 * 右击
	 * @param clickPlace 1角，2列首，3行首，4单元格
	 */
	void rightClicked(MouseEvent e, int clickPlace);

	/**
	 * 鼠标移到单元格上，不在单元格上时行列为-1
	 */
	void mouseMove(int row, int col);

	/**
	 * 滚动条移动了
	 */
	void scrollBarMoved();
}
