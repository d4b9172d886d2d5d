/*
 * Holds the shared GexEditor reference and builds the main menu, format toolbar and main toolbar.
 * Each builder stores the new object in its GV or GVPrjx global before returning it.
 */
package com.valtavan.ide.gex;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex.control.GexEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import javax.swing.JMenuBar;

public class GVGex extends GVPrjx {
  /**
   * Null until an editor is assigned; GMGex reads it.
   */
  public static GexEditor gexEditor = null;

  public GVGex() {
  }

  /**
   * 获得主菜单
   * @return JMenuBar
   */
  public static JMenuBar getGexMenu() {
    GV.appMenu = new MenuGex();
    return GV.appMenu;
  }

  /**
   * 获得格式工具条
   * @return ToolBarPropertyBase
   */
  public static ToolBarPropertyBase getGexProperty() {
    GVPrjx.toolBarProperty  = new ToolBarProperty();
    return GVPrjx.toolBarProperty;
  }

  /**
   * 获得主工具条
   * @return ToolBarGex
   */
  public static ToolBarGex getGexTool() {
    GVPrjx.appTool = new ToolBarGex();
    return (ToolBarGex) GVPrjx.appTool;
  }
}
