/*
 * Static shared state for the OLAP IDE, extending GV: the active sheet, its toolbar, the add-on
 * tabs, and a global Session and Context pair. The static block binds globalCtx to session when
 * the class loads. Each menu or toolbar getter replaces the shared field with a new instance.
 */
package com.valtavan.ide.olap;

import com.valtavan.dm.Context;
import com.valtavan.dm.Session;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.olap.dm.DMEditor;
import com.valtavan.ide.olap.dm.base.IDMSheet;
import com.valtavan.ide.olap.dm.base.IDialogExp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuBar;

public class GVOLAP extends GV {
  public static Context ctx = new Context();
  public static Map expMaps = new HashMap();

  public static DMEditor dmEditor=null;
  public static IDialogExp ide=null;

  /**
   * This is the target of every command that GMOLAP.executeCmd does not handle itself.
   */
  public static IDMSheet appSheet = null;
  public static ToolBarTemplet appTool=null;
  
  public static JTabbedAddOns4Analyze tabAddons=null;
  public static Object cmdSender=null;

  /**
   * 系统全局对象
   */
  public static Session session = new Session();
  /**
   * Holds the global parameters that prepareParentContext copies into each new context.
   */
  public static Context globalCtx = new Context();
  public static ArrayList spaces = new ArrayList();

  static {
    globalCtx.setSession(session);
  }

  public static JMenuBar getAnalyzeMenu() {
    appMenu = new MenuAnalyze();
    return appMenu;
  }
  
  public static JMenuBar getCubeMenu(){
    appMenu=new MenuCube();
    return appMenu;
  }

  public static ToolBarTemplet getCubeTool() {
    appTool = new ToolBarCube();
    return appTool;
  }

}
