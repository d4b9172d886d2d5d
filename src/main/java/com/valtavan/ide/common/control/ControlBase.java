/*
 * Defines what every grid editing control, as a scroll pane with headers, must provide: active
 * cell, cell geometry, display scale, one-cell moves, scrolling, redraw and disposal. The base
 * class itself keeps only one piece of state, the area of the last copy or cut, which
 * resetCellSelection sets or clears.
 */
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

	/** 复制或剪切的区域，画虚线框标出，没有时为null */
	private Area copySourceArea;

	/**
	 * 复制或剪切的源区域
	 * @return 没有复制的区域或已粘贴掉时返回null
	 */
	public Area getCopySourceArea() {
		return copySourceArea;
	}

	/**
	 * 复制、剪切后标出源区域，粘贴或取消后清除
	 * @param cs 复制下来的格子，为null时清除标记
	 */
	public void resetCellSelection(CellSelection cs) {
		// A null selection, or one without a rect, clears the mark. Otherwise the area is computed
		// from the rect now, so later changes to the rect only show after the next call.
		copySourceArea = cs == null || cs.rect == null ? null : cs.rect.getArea();
		// Schedules a redraw so the old mark disappears and any new one is painted.
		repaint();
	}
}
