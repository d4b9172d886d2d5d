/*
 * Keeps the IDE's shared state as public static fields that any code reads and writes directly,
 * without accessors or locking. Most start null and are set later, for example by the main window,
 * startup options or a copy command. installDirectory starts as the working directory and
 * allFrames as an empty raw list, so code reading any other field must allow for null.
 */
package com.valtavan.ide.common;

import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.dialog.DialogMemory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * IDE的全局变量；各模块的GV子类在此基础上加自己的状态
 */
public class GV {
	/**
	 * 安装目录，GM.getAbsolutePath以它为根解析相对路径；缺省为当前工作目录
	 */
	public static String installDirectory = System.getProperty("user.dir");

	/** 最近激活的主窗口及其菜单 */
	public static AppFrame appFrame = null;
	public static AppMenu appMenu = null;

	/** 控制台输出所用的文本框 */
	public static JTextArea consoleTextArea = null;

	/** 内存窗口，第一次打开时建立，以后重复使用 */
	public static DialogMemory dialogMemory = null;

	/** 最近一次打开或保存文件所在的目录 */
	public static String lastDirectory = null;

	/** 启动时自动打开的文件和语义文件 */
	public static String autoOpenFileName = null;
	public static String autoOpenSemantic = null;

	/** 启动时自动连接的数据源名 */
	public static String autoConnectDSName = null;

	/** 远程设计时命令行给出的服务地址、用户和密码 */
	public static String auto_url = null;
	public static String auto_user = null;
	public static String auto_pwd = null;

	/** 数据源列表，主窗口建立时从配置文件装入 */
	public static DataSourceListModel dsModel = null;

	/** 当前活动数据源：最近一次连接上的，没有时为null */
	public static DataSource dsActive = null;

	/** 复制或剪切下来等待粘贴的格子，没有时为null */
	public static CellSelection cellSelection = null;

	/** 当前打开的所有主窗口 */
	public static List allFrames = new ArrayList();
}
