package com.ixbeto.base4.tool;

import javax.swing.JFrame;

/**
 * 设计器的全局变量，由装载插件的设计器主程序设置
 */
public class GV {
	/** 设计器主窗口，插件对话框以它为父窗口 */
	public static JFrame appFrame;
}
