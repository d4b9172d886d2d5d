/*
 * Constants for the project IDE module: name prefixes for new files, base ids for menu groups,
 * and, for each file, project and environment command, a string key paired with a short id.
 * GMPrjx.executeCmd switches on the short ids, and MenuBase passes the key and the id together
 * when it builds environment menu items.
 */
package com.valtavan.ide.prjx;

import com.valtavan.ide.common.GC;

public class GCPrjx extends GC {

	// 模块进入IDE的预制名称
	/** 预制单元格名 */
	public static final String PRE_NEWPGM = "p";
	/** 预制协助计算文件名 */
	public static final String PRE_NEWGEX = "sheet";
	/** 预制多维引用文件名 */
	public static final String PRE_NEWTSX = "table";
	/** 预制报表存储文件名 */
	public static final String PRE_NEWDWX = "list";

	/** 外部加载 */
	public static final short MENU_PRJX = 2000;
	/**
	 * The pop-up base sits 1000 above the menu base, and each group below adds the same offset to
	 * both, so MENU_GEX is 2000 + 4000 = 6000 and POPMENU_GEX is 3000 + 4000 = 7000. Each sum is a
	 * constant expression that must fit a short (at most 32767); the largest, MENU_TSX, is 2000 +
	 * 18000 = 20000.
	 */
	public static final short POPMENU_PRJX = 3000;

	// 模块菜单
	/** 加载状态的公用菜单定义 */
	public static final short MENU_DFX = MENU_PRJX + 2000;
	/** 加载状态的弹出菜单定义 */
	public static final short POPMENU_DFX = POPMENU_PRJX + 2000;

	/** 加载状态的公用菜单定义 */
	public static final short MENU_GEX = MENU_PRJX + 4000;
	/** 加载状态的弹出菜单定义 */
	public static final short POPMENU_GEX = POPMENU_PRJX + 4000;

	// report
	/** 报表存储 */
	public static final short MENU_DWX = MENU_PRJX + 6000;

	/** 资源管理 */
	public static final short MENU_BROWSER = MENU_PRJX + 7000;
	// 多维数据查询
	public static final short MENU_TSX = MENU_PRJX + 18000;

	// 工程级----------------------------------------------------------------
	// 顶级
	public static final String FILE_CLOSE = "file.close";
	/**
	 * Each string key pairs with the i-prefixed short of the same suffix. Only the shorts reach
	 * the executeCmd switch, where they must differ from each other and from the fixed ids 5, 10,
	 * 50, 110, 115, 205 to 220, 305 and 310, or the switch will not compile.
	 */
	public static final String FILE_CLOSE_ALL = "file.closeall";
	public static final String FILE_SAVE = "file.save";
	public static final String FILE_SAVEAS = "file.saveas";
	public static final String FILE_SAVEALL = "file.saveall";
	public static final String FILE_DELETE = "file.delete";
	public static final String FILE_REOPEN = "file.reopen";
	/**
	 * File ids are odd numbers in the 2000 block and project ids in the 2100 block.
	 */
	public static final short iFILE_CLOSE = 2005;
	public static final short iFILE_CLOSE_ALL = 2007;
	public static final short iFILE_SAVE = 2011;
	public static final short iFILE_SAVEAS = 2013;
	public static final short iFILE_SAVEALL = 2015;
	public static final short iFILE_DELETE = 2017;
	public static final short iFILE_REOPEN = 2019;

	// 工程
	public static final String PROJECT = "project";
	public static final String PROJECT_NEW = "project.new";
	public static final String PROJECT_OPEN = "project.open";
	public static final String PROJECT_CLOSE = "project.close";
	public static final String PROJECT_PARAM = "project.param";
	public static final String PROJECT_CONST = "project.const";
	public static final String RECENT_PROJECTS = "project.recent";
	public static final short iPROJECT_NEW = 2101;
	public static final short iPROJECT_OPEN = 2103;
	public static final short iPROJECT_CLOSE = 2105;
	public static final short iPROJECT_PARAM = 2111;
	public static final short iPROJECT_CONST = 2113;

	// 环境
	public static final String ENV = "env";
	public static final String VAR_VISIBLE = "env.varvisible";
	public static final String SPACE_VISIBLE = "env.visible";
	public static final String SWAP_LEFTTAB = "env.swapgridtab";
	public static final String SWAP_RIGHTTAB = "env.swapvaluetab";
	public static final String SPACE_LOCAL = "env.load";
	public static final String SPACE_CLOSE = "env.close";
	public static final String SPACE_PARAM = "env.param";
	public static final String DATA_SOURCE = "env.datasource";
	public static final String SPACE_EDITOR = "env.editor";
	public static final String OPTION = "env.option";
	/**
	 * Most environment ids are in the 2200 block, and the two tab-swap ids are 4217 and 4219.
	 */
	public static final short iVAR_VISIBLE = 2201;
	public static final short iSPACE_VISIBLE = 2203;
	public static final short iSPACE_LOCAL = 2211;
	public static final short iSPACE_CLOSE = 2213;
	public static final short iSPACE_PARAM = 2215;
	public static final short iSWAP_LEFTTAB = 4217;
	public static final short iSWAP_RIGHTTAB = 4219;
	public static final short iDATA_SOURCE = 2221;
	public static final short iSPACE_EDITOR = 2223;
	public static final short iOPTION = 2225;

	// 语言
	/** menu language */
	public static final String LANG_ZH = "00010001";
	/**
	 * The language entries are digit strings with no short id, so executeCmd never receives them.
	 */
	public static final String LANG_EN = "00090009";
}
