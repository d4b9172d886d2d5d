/*
 * Builds the menu bar for the data list design screen: File, Edit (with Row, Group and Column
 * submenus), Property and Environment, then the window and help menus. Items are made in three
 * ways. Common items use newCommonMenuItem, project items use newPrjxMenuItem, and data list items
 * use newDwxMenuItem, whose clicks go to GMDwx.executeCmd. getMenuItems names the subset that the
 * page turns on and off as the selection changes.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.prjx.GCPrjx;

import java.awt.Event;

import javax.swing.JMenu;

/**
 * 数据清单设计界面的菜单
 */
public class MenuDwx extends DwxAppMenu {

  /**
   * 随选择状态启用、禁用的菜单项，页面先全部启用再按状态禁用
   */
  public short[] getMenuItems() {
    // Items left out of this list, such as file, search, parameter and constant commands, are not
    // touched by selection changes. A new selection-dependent command must be added here as well
    // as to the menu.
    return new short[] {
        GCDwx.iUNDO, GCDwx.iREDO, GCDwx.iCUT, GCDwx.iCOPY, GCDwx.iPASTE, GCDwx.iCLEAR,
        GCDwx.iINSERT_ROW, GCDwx.iADD_ROW, GCDwx.iADD_SUBROW, GCDwx.iDELETE_ROW,
        GCDwx.iINSERT_GROUP, GCDwx.iDELETE_GROUP, GCDwx.iINSERT_COL, GCDwx.iADD_COL,
        GCDwx.iDELETE_COL, GCDwx.iROW_PROPERTY, GCDwx.iGROUP_FIELDS, GCDwx.iCOL_PROPERTY,
        GCDwx.iCELL_PROPERTY, GCDwx.iMERGE, GCDwx.iEXPRESSION
    };
  }

  /**
   * The order of the add calls below sets the left-to-right order on the bar and the top-to-bottom
   * order inside each menu.
   */
  public MenuDwx() {
    JMenu menu = getCommonMenuItem("file", 'F', true);
    menu.add(newCommonMenuItem((short) 5, "file.new", 'N', Event.CTRL_MASK, true));
    menu.add(newCommonMenuItem((short) 10, "file.open", 'O', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE, GCPrjx.FILE_CLOSE, 's', Event.CTRL_MASK));
    // Event.META_MASK means the item has no shortcut, so Close All is reached only through its
    // mnemonic 'C'; Close has Ctrl plus 's'.
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE_ALL, GCPrjx.FILE_CLOSE_ALL, 'C', Event.META_MASK));
    menu.addSeparator();
    // Save, Save As and Save All are project commands, so their clicks go to the project handler
    // rather than to GMDwx.
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVE, GCPrjx.FILE_SAVE, 'S', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEAS, GCPrjx.FILE_SAVEAS, 'A', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEALL, GCPrjx.FILE_SAVEALL, 'V', Event.META_MASK, true));
    menu.addSeparator();
    // Print setup and preview are data list commands and run through GMDwx.executeCmd like the
    // Edit and Property items.
    menu.add(newDwxMenuItem(GCDwx.iFILE_PRINTSETUP, GCDwx.FILE_PRINTSETUP, 'T', Event.META_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iFILE_PREVIEW, GCDwx.FILE_PREVIEW, 'W', Event.META_MASK, true));
    menu.addSeparator();
    // These two submenus list the recently opened files and the recent connections.
    menu.add(getRecentFile());
    menu.add(getRecentConn());
    menu.addSeparator();
    menu.add(newCommonMenuItem((short) 50, "file.quit", 'X', Event.META_MASK, true));
    add(menu);

    menu = getDwxMenuItem(GCDwx.EDIT, 'E', true);
    menu.add(newDwxMenuItem(GCDwx.iUNDO, GCDwx.UNDO, 'Z', Event.CTRL_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iREDO, GCDwx.REDO, 'Y', Event.CTRL_MASK, true));
    menu.addSeparator();
    menu.add(newDwxMenuItem(GCDwx.iCUT, GCDwx.CUT, 'X', Event.CTRL_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iCOPY, GCDwx.COPY, 'C', Event.CTRL_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iPASTE, GCDwx.PASTE, 'V', Event.CTRL_MASK, true));
    // The Delete key (0x7f) without modifier clears the selection.
    menu.add(newDwxMenuItem(GCDwx.iCLEAR, GCDwx.CLEAR, (char) 0x7f, 0, true));
    menu.addSeparator();
    // Passing false builds a nested submenu rather than a top-level menu; its items are then added
    // to the Edit menu as one entry.
    JMenu sub = getDwxMenuItem(GCDwx.ROW, 'R', false);
    sub.add(newDwxMenuItem(GCDwx.iINSERT_ROW, GCDwx.INSERT_ROW, 'I', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iADD_ROW, GCDwx.ADD_ROW, 'A', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iADD_SUBROW, GCDwx.ADD_SUBROW, 'S', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iDELETE_ROW, GCDwx.DELETE_ROW, 'D', Event.META_MASK));
    menu.add(sub);
    sub = getDwxMenuItem(GCDwx.GROUP, 'G', false);
    sub.add(newDwxMenuItem(GCDwx.iINSERT_GROUP, GCDwx.INSERT_GROUP, 'I', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iDELETE_GROUP, GCDwx.DELETE_GROUP, 'D', Event.META_MASK));
    menu.add(sub);
    sub = getDwxMenuItem(GCDwx.COLUMN, 'L', false);
    sub.add(newDwxMenuItem(GCDwx.iINSERT_COL, GCDwx.INSERT_COL, 'I', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iADD_COL, GCDwx.ADD_COL, 'A', Event.META_MASK));
    sub.add(newDwxMenuItem(GCDwx.iDELETE_COL, GCDwx.DELETE_COL, 'D', Event.META_MASK));
    menu.add(sub);
    menu.addSeparator();
    // Search and replace are registered but are not in getMenuItems, so selection changes do not
    // disable them.
    menu.add(newDwxMenuItem(GCDwx.iSEARCH, GCDwx.SEARCH, 'F', Event.CTRL_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iREPLACE, GCDwx.REPLACE, 'H', Event.CTRL_MASK, true));
    add(menu);

    menu = getDwxMenuItem(GCDwx.PROPERTY, 'P', true);
    menu.add(newDwxMenuItem(GCDwx.iLIST_PROPERTY, GCDwx.LIST_PROPERTY, 'L', Event.META_MASK, true));
    // Called without the icon flag, so these items get no icon.
    menu.add(newDwxMenuItem(GCDwx.iSRC_SERIES, GCDwx.SRC_SERIES, 'S', Event.META_MASK));
    menu.add(newDwxMenuItem(GCDwx.iEDIT_REF, GCDwx.EDIT_REF, 'E', Event.META_MASK));
    menu.addSeparator();
    menu.add(newDwxMenuItem(GCDwx.iROW_PROPERTY, GCDwx.ROW_PROPERTY, 'R', Event.META_MASK));
    menu.add(newDwxMenuItem(GCDwx.iGROUP_FIELDS, GCDwx.GROUP_FIELDS, 'G', Event.META_MASK));
    menu.add(newDwxMenuItem(GCDwx.iCOL_PROPERTY, GCDwx.COL_PROPERTY, 'O', Event.META_MASK));
    menu.add(newDwxMenuItem(GCDwx.iCELL_PROPERTY, GCDwx.CELL_PROPERTY, 'C', Event.META_MASK, true));
    menu.addSeparator();
    menu.add(newDwxMenuItem(GCDwx.iMERGE, GCDwx.MERGE, 'M', Event.META_MASK, true));
    menu.add(newDwxMenuItem(GCDwx.iEXPRESSION, GCDwx.EXPRESSION, 'X', Event.META_MASK));
    add(menu);

    menu = getDwxMenuItem(GCDwx.ENV, 'N', true);
    menu.add(newDwxMenuItem(GCDwx.iPARAM, GCDwx.PARAM, 'P', Event.META_MASK));
    menu.add(newDwxMenuItem(GCDwx.iCONST, GCDwx.CONST, 'C', Event.META_MASK));
    menu.addSeparator();
    // The command number comes from GCPrjx while the label key comes from GCDwx. Because it is
    // created with newDwxMenuItem, the click still goes to GMDwx.executeCmd.
    menu.add(newDwxMenuItem(GCPrjx.iSWAP_RIGHTTAB, GCDwx.SWAP_PROPERTYTAB, 'W', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iDATA_SOURCE, GCPrjx.DATA_SOURCE, 'S', Event.META_MASK, true));
    // A common item with a numeric command number, built the same way as the file.new, file.open
    // and file.quit entries.
    menu.add(newCommonMenuItem((short) 110, "configure.options", 'O', Event.META_MASK, true));
    add(menu);

    // The window menu is kept in tmpLiveMenu and added to the bar before resetLiveMenu runs at the
    // end, after every other menu exists.
    tmpLiveMenu = getWindowMenu();
    add(tmpLiveMenu);
    add(getHelpMenu());
    resetLiveMenu();
  }
}
