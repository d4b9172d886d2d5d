/*
 * Centers a window on the default screen along one axis and clamps the result at 0, so a window
 * 1200 wide on a screen 1024 wide gets a left position of 0 rather than -88.
 */
package com.valtavan.ide.chart.edit;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * 统计图对话框的位置计算
 */
public class Util4Chart {
	private Util4Chart() {
	}

	/**
	 * 宽度为width的窗口在屏幕上水平居中时的左边位置
	 */
	public static int getLeftPos(int width) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return Math.max(0, (screen.width - width) / 2);
	}

	/**
	 * 高度为height的窗口在屏幕上垂直居中时的上边位置
	 */
	public static int getTopPos(int height) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return Math.max(0, (screen.height - height) / 2);
	}
}
