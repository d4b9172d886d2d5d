package com.valtavan.ide.dfx;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;

import javax.swing.JMenuBar;

/**
 * 程序网格界面的全局变量；选中格子的值显示在值表(tableValue)中
 */
public class GVDfx extends GVPrjx {
  /**
   * Each getter builds a new instance and stores it in the shared global, like GVDwx.
   */
  public static JMenuBar getDfxMenu() {
    GV.appMenu = new MenuDfx();
    return GV.appMenu;
  }

  public static PrjxAppToolBar getDfxTool() {
    GVPrjx.appTool = new ToolBarDfx();
    return GVPrjx.appTool;
  }
}
