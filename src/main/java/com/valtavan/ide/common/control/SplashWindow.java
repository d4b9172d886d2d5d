/*
 * Shows an image in a borderless window centered on the screen. The window closes itself when a
 * one-shot timer fires or on a mouse click. The timer starts when the window is shown and stops
 * when it is hidden, so the countdown runs from display, not from construction.
 */
package com.valtavan.ide.common.control;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * 启动画面：在屏幕中央显示一幅图片，到时或单击后自行关闭
 */
public class SplashWindow extends JWindow {
	private Timer timer;

	/**
	 * @param image 图片
	 * @param fileName 图片文件名，作为窗口名
	 * @param duration 显示的毫秒数
	 */
	public SplashWindow(Image image, String fileName, long duration) {
		setName(fileName);
		getContentPane().add(new JLabel(new ImageIcon(image)));
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// pack must come first because centering uses the packed size: a 400 by 300 image on a
		// 1920 by 1080 screen lands at (760, 390).
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		timer = new Timer((int) duration, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// One-shot, so the timer fires once and does not keep calling dispose.
		timer.setRepeats(false);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				dispose();
			}
		});
	}

	/**
	 * 显示时开始计时
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		// restart resets the countdown if the window is shown again.
		if (b) timer.restart();
		else timer.stop();
	}
}
