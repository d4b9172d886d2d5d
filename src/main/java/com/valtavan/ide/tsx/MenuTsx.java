/*
 * Builds the table-grid window's menu bar with File, Edit, Data, Property, Environment, Window and
 * Help menus. Items come from base-class factories: prjx items are identified by GCTsx id/text
 * pairs, common items by a short id and key string. Once the bar is built, the items listed by
 * getMenuItems start disabled, and the window menu is registered as the live menu.
 */
package com.valtavan.ide.tsx;

import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.Event;

import javax.swing.JMenu;

/**
 * 表网格的主菜单：文件、编辑、数据、定义、环境、窗口和帮助；
 * 表网格的命令由当前的SheetTsx执行
 */
public class MenuTsx extends PrjxAppMenu {

  public MenuTsx() {
    JMenu menu = getCommonMenuItem("file", 'F', true);
    // Common items take a literal short id plus a key string, unlike the GCTsx-keyed items.
    menu.add(newCommonMenuItem((short) 5, "file.new", 'N', Event.CTRL_MASK, true));
    menu.add(newCommonMenuItem((short) 10, "file.open", 'O', Event.CTRL_MASK, true));
    // Some items pass CTRL_MASK and others META_MASK as the modifier for the given key.
    menu.add(newPrjxMenuItem(GCTsx.iFILE_CLOSE, GCTsx.FILE_CLOSE, 's', Event.CTRL_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iFILE_CLOSE_ALL, GCTsx.FILE_CLOSE_ALL, 'C', Event.META_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCTsx.iFILE_SAVE, GCTsx.FILE_SAVE, 'S', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iFILE_SAVEAS, GCTsx.FILE_SAVEAS, 'A', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iFILE_SAVEALL, GCTsx.FILE_SAVEALL, 'V', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iFILE_DELETE, GCTsx.FILE_DELETE, 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iFILE_REOPEN, GCTsx.FILE_REOPEN, 'R', Event.META_MASK, true));
    menu.addSeparator();
    // The recent-file and recent-connection submenus come from the base menu.
    menu.add(getRecentFile());
    menu.add(getRecentConn());
    menu.addSeparator();
    menu.add(newCommonMenuItem((short) 50, "file.quit", 'X', Event.META_MASK, true));
    add(menu);

    menu = getPrjxMenuItem(GCTsx.EDIT, 'E', true);
    menu.add(newPrjxMenuItem(GCTsx.iCUT, GCTsx.CUT, 'T', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iCOPY, GCTsx.COPY, 'C', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iPASTE, GCTsx.PASTE, 'P', Event.CTRL_MASK, true));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCTsx.iINSERT_ROW, GCTsx.INSERT_ROW, 'I', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iADD_ROW, GCTsx.ADD_ROW, 'A', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iDELETE_ROW, GCTsx.DELETE_ROW, 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iCLEAR, GCTsx.CLEAR, 'L', Event.META_MASK));
    add(menu);

    menu = getPrjxMenuItem(GCTsx.DATA, 'D', true);
    menu.add(newPrjxMenuItem(GCTsx.iSORT, GCTsx.SORT, 'S', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iFILTER, GCTsx.FILTER, 'F', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCTsx.iCON_DELETE, GCTsx.CON_DELETE, 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iRVS, GCTsx.RVS, 'R', Event.META_MASK));
    add(menu);

    menu = getPrjxMenuItem(GCTsx.PROPERTY, 'P', true);
    menu.add(newPrjxMenuItem(GCTsx.iCOL_DEFINE, GCTsx.COL_DEFINE, 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iCOL_FORMAT, GCTsx.COL_FORMAT, 'F', Event.META_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCTsx.iSRC_EXP, GCTsx.SRC_EXP, 'E', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iRECALC, GCTsx.RECALC, 'R', Event.META_MASK, true));
    add(menu);

    menu = getPrjxMenuItem(GCTsx.ENV, 'N', true);
    menu.add(newPrjxMenuItem(GCTsx.iSWAP_LEFTTAB, GCTsx.SWAP_LEFTTAB, '1', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCTsx.iSWAP_RIGHTTAB, GCTsx.SWAP_RIGHTTAB, '2', Event.META_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCTsx.iDATA_SOURCE, GCTsx.DATA_SOURCE, 'S', Event.META_MASK, true));
    menu.add(newCommonMenuItem((short) 110, "configure.options", 'O', Event.META_MASK, true));
    add(menu);

    // The window menu must be stored in tmpLiveMenu before resetLiveMenu runs at the end of the
    // constructor.
    tmpLiveMenu = getWindowMenu();
    add(tmpLiveMenu);
    add(getHelpMenu());
    // Disables exactly the ids returned by getMenuItems, so both stay in step.
    setEnable(getMenuItems(), false);
    resetLiveMenu();
  }

  /**
   * 没有选中的区域时不能用的菜单项，选中后由SheetTsx启用
   */
  public short[] getMenuItems() {
    // Returns a new array on each call, covering cut, copy, paste, clear, delete row and column
    // format.
    return new short[] {GCTsx.iCUT, GCTsx.iCOPY, GCTsx.iPASTE, GCTsx.iCLEAR, GCTsx.iDELETE_ROW,
        GCTsx.iCOL_FORMAT};
  }
}
