/*
 * Global UI state for the report interface. Each getter creates a new menu or toolbar, stores it
 * in the shared GV or GVPrjx field, and returns it, so the last getter called decides what those
 * fields hold.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import javax.swing.JMenuBar;

/**
 * 集算器报表界面的全局变量管理类
 */

public class GVDwx extends GVPrjx {
  public static JMenuBar getBrowserMenu() {
    GV.appMenu = new MenuBrowser();
    return GV.appMenu;
  }


  public static PrjxAppToolBar getBrowserTool() {
    GVPrjx.appTool = new ToolBarBrowser();
    return GVPrjx.appTool;
  }


  public static JMenuBar getDwxMenu() {
    GV.appMenu = new MenuDwx();
    return GV.appMenu;
  }

  public static ToolBarPropertyBase getDwxProperty() {
    GVPrjx.toolBarProperty = new ToolBarProperty();
    return GVPrjx.toolBarProperty;
  }

  public static PrjxAppToolBar getDwxTool() {
    GVPrjx.appTool = new ToolBarDwx();
    return GVPrjx.appTool;
  }

  /**
   * Stays null until an editor is set; GMDwx.showGroupFields returns false while it is null.
   */
  public static DwxEditor dwxEditor = null; //当前编辑器

}
