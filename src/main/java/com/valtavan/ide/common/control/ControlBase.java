package com.valtavan.ide.common.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;

import java.awt.Point;

import javax.swing.JScrollPane;

/**
 * 各网格编辑控件的基类：一个带行首、列首和角的滚动面板，
 * 子类给出活动格、显示比例、按方向移动和滚动这些共同的操作
 */
public abstract class ControlBase extends JScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * @return 没有活动格时返回null
	 */
	public abstract CellLocation getActiveCell();

	/**
	 * 格子在内容面板上的左上角和右下角
	 */
	public abstract Point[] getCellPoint(int row, int col);

	public abstract float getDisplayScale();

	/**
	 * @param ratio 百分比
	 */
	public abstract void setDisplayScale(int ratio);

	/**
	 * 滚动到区域可见
	 */
	public abstract void scrollToArea(Area area);

	/**
	 * 活动格向各方向移动一格
	 * @return 移动后选中的区域
	 */
	public abstract Area toUpCell();

	public abstract Area toDownCell();

	public abstract Area toLeftCell();

	public abstract Area toRightCell();

	/**
	 * 重画整个控件
	 */
	public abstract void draw();

	/**
	 * 关闭前释放监听器和编辑器
	 */
	public abstract void dispose();
}
