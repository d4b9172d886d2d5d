/*
 * Shared static state for the grid editor on top of GVPrjx: the current GexEditor, plus factories
 * that build the menu, toolbar and toolbar properties and store each in its global field before
 * returning it.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.control.GexEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import javax.swing.JMenuBar;

/**
 * <p>Description: 集算器的自定供使用的变量</p>
 *
 */
public class GVGex  extends GVPrjx {
 /**
  * 当前编辑器
  */
  public static GexEditor gexEditor = null;
  /**
   * Each call builds a new MenuGex and replaces GV.appMenu.
   */
  public static JMenuBar getGexMenu() {
    GV.appMenu = new MenuGex();
    return GV.appMenu;
  }

  public static ToolBarPropertyBase getGexProperty() {
    GVPrjx.toolBarProperty = new ToolBarProperty();
    return GVPrjx.toolBarProperty;
  }

  public static ToolBarGex getGexTool() {
      GVPrjx.appTool = new ToolBarGex();
      return (ToolBarGex)GVPrjx.appTool;
   }

}
