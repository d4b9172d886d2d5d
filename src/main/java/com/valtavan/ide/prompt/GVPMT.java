/*
 * Holds the prompt IDE's shared static state: the active sheet, toolbar, add-on tabs, session and
 * contexts. GMPMT reads these to build evaluation contexts and route commands.
 */
package com.valtavan.ide.prompt;

import com.valtavan.dm.Context;
import com.valtavan.dm.Session;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.olap.dm.DMEditor;
import com.valtavan.ide.olap.dm.base.CellSelection;
import com.valtavan.ide.olap.dm.base.IDMSheet;
import com.valtavan.ide.olap.dm.base.IDialogExp;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuBar;

public class GVPMT extends GV {

	public static Map expMaps=new HashMap();
  public static DMEditor dmEditor=null;
  public static IDialogExp ide=null;
  public static IDMSheet appSheet = null;
  public static ToolBarGroup appTool = null;
  public static JTabbedAddOns4PMT tabAddons = null;
  public static Object cmdSender = null;
  /**
   * One session shared by every context that GMPMT.prepareParentContext builds.
   */
  public static Session session=new Session();
  /**
   * Its parameters are copied into every context that prepareParentContext builds.
   */
  public static Context globalCtx = new Context(); //设置全局区的参数
  public static CellSelection cellSelection=null;
  public static Object autoOpenSrc = null;

  public static Context ctx=new Context();

  /**
   * Each call builds a new MenuGroup and replaces GV.appMenu with it.
   */
  public static JMenuBar getGroupMenu() {
		GV.appMenu = new MenuGroup();
		return GV.appMenu; 
	}

	/**
	 * Each call builds a new toolbar and replaces appTool, so only the latest one is referenced
	 * here.
	 */
	public static ToolBarGroup getGroupTool() {
		appTool = new ToolBarGroup();
		return appTool;
	}
}
