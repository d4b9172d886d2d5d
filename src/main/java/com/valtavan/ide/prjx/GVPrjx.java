package com.valtavan.ide.prjx;

import com.valtavan.app.common.Section;
import com.valtavan.common.IByteMap;
import com.valtavan.dm.Session;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.ProjectConfig;
import com.valtavan.ide.common.control.JTabbedParam;
import com.valtavan.ide.dwx.base.TableProperty;
import com.valtavan.ide.prjx.base.JTabbedGlobal;
import com.valtavan.ide.prjx.base.JTableValue;
import com.valtavan.ide.prjx.base.PanelValueBar;

import javax.swing.JPanel;

public class GVPrjx extends GV {

	/** 应用窗口 */
	public static IPrjxSheet appSheet = null;

	/** 应用窗口工具条 */
	public static PrjxAppToolBar appTool = null;

	/** 全局页签 */
	public static JTabbedGlobal tabGlobal = null;

	/** 单元格属性面板 */
	public static ToolBarPropertyBase toolBarProperty = null;

	/** 命令发送者 */
	public static Object cmdSender = null;

	/** session变量交互 */
	public static Session session = new Session();

	/** 变量面板 */
	public static JPanel panelValue = null;
	public static JTableValue tableValue = null;
	public static PanelValueBar valueBar = null;

	/** 变量窗口 */
	public static JTabbedParam tabParam = null;

	/** 刷子定义 */
	public static IByteMap brushMap = null;

	/** 单元格属性 */
	public static TableProperty tableProperty = null;
	
	/**　是否内部用户　*/
	public static boolean innerUser = false;

	// --------------------------------------------------------
	// -------------------公共处理------------------------------
	// --------------------------------------------------------

	public static boolean bIsBrushing = false;

	// 是否多选刷属性
	public static boolean bMultiSet = false;

	// 自动打开工程中的dfx标记
	public static String autoOpenPrjxName = "";

	/** 支持的文件扩展名 */
	public static Section fileExtNames = new Section();
	static {
		resetFileExtNames();
	}

	/**
	 * Fills fileExtNames from the report-integration mode and the edition. Class loading fills it
	 * once; the PRJX constructor fills it again after loading the edition and the inner user, which
	 * class loading runs before. Report integration allows only dfx whatever the privileges;
	 * otherwise each extension needs its privilege byte from 1 to 4.
	 */
	public static void resetFileExtNames() {
		fileExtNames = new Section();
		if (GMPrjx.isReportIntegration()) {
			fileExtNames.addSection("dfx");
		} else {
			if (ProjectConfig.hasPrivilege(ProjectConfig.POS_DFX)) {
				fileExtNames.addSection("dfx");
			}
			if (ProjectConfig.hasPrivilege(ProjectConfig.POS_GEX)) {
				fileExtNames.addSection("gex");
			}
			if (ProjectConfig.hasPrivilege(ProjectConfig.POS_TSX)) {
				fileExtNames.addSection("tsx");
			}
			if (ProjectConfig.hasPrivilege(ProjectConfig.POS_DWX)) {
				fileExtNames.addSection("dwx");
			}
		}
	}

	/**
	 * Each getter creates a new instance and stores it in the matching global, replacing any
	 * earlier one.
	 */
	public static PrjxAppMenu getBaseMenu() {
		MenuBase menu = new MenuBase();
		GV.appMenu = menu;
		return menu;
	}

	public static ToolBarPropertyBase getBaseProperty() {
		ToolBarProperty property = new ToolBarProperty();
		toolBarProperty = property;
		return property;
	}

	public static PrjxAppToolBar getBaseTool() {
		ToolBarBase tool = new ToolBarBase();
		appTool = tool;
		return tool;
	}

}
