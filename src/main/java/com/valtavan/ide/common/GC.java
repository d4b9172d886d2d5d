package com.valtavan.ide.common;

import java.awt.Color;
import java.awt.Font;

/**
 * IDE公用常量；各模块的GC子类在此基础上加自己的菜单号和名称
 */
public class GC {
	/**
	 * 编辑器和表达式框使用的字体，ConfigOptions装载选项后按设置重建
	 */
	public static Font font = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * 表示"未提供"的标记值；按引用比较，所以用new String造出唯一对象，显示出来是空串
	 */
	public static final String NULL = new String("");

	/**
	 * 多列显示值之间的分隔符
	 */
	public static final char SEPERATOR = ',';

	/**
	 * 别名列(不可编辑)的背景色
	 */
	public static Color aliasColor = new Color(235, 235, 235);

	/** 图标资源所在的目录 */
	public static final String PATH_RESOURCES = "/com/valtavan/ide/common/resources/";

	/** 安装目录下的配置目录 */
	public static final String PATH_CONFIG = "/designer/config";
}
