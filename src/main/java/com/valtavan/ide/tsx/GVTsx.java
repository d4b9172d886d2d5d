package com.valtavan.ide.tsx;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PrjxAppToolBar;
import com.valtavan.ide.tsx.control.TsxEditor;

import javax.swing.JMenuBar;

/**
 * 表网格界面的全局变量
 */
public class GVTsx extends GVPrjx {
  /**
   * 当前编辑器，没有活动的表网格时为null
   */
  public static TsxEditor tsxEditor = null;

  /**
   * Each getter builds a new instance and stores it in the shared global, like GVDwx.
   */
  public static JMenuBar getTsxMenu() {
    GV.appMenu = new MenuTsx();
    return GV.appMenu;
  }

  public static PrjxAppToolBar getTsxTool() {
    GVPrjx.appTool = new ToolBarTsx();
    return GVPrjx.appTool;
  }
}
