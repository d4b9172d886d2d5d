/*
 * Menu bar for the report browser: File, Edit, Operate, Window and Help menus built from GCDwx and
 * GCPrjx ids and keys. getMenuItems lists a subset of those ids.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.prjx.GCPrjx;

import java.awt.Event;

import javax.swing.JMenu;

/**
 * 集算器报表界面中 集算器浏览器的菜单管理类
 */

public class MenuBrowser extends DwxAppMenu {

  /**
   * Returns five ids from the menus built below; Reset, Copy, Insert and Add rows, and the file
   * items other than print are not in the list. A new array is built on every call.
   */
  public short[] getMenuItems() {
    return new short[] {
        GCDwx.iFILE_PRINT,
        GCDwx.iDELETE_ROW,
        GCDwx.iRUN_RETRIEVE,
        GCDwx.iRUN_SORT,
        GCDwx.iRUN_FILTER
    };
  }

  /**
   * Each item pairs a numeric id with a message key, a key character and a modifier mask. The
   * menus are added in the order File, Edit, Operate, Window, Help.
   */
  public MenuBrowser() {
    JMenu menuFile = getCommonMenuItem("file", 'F', true);
    menuFile.add(newDwxMenuItem(GCPrjx.iFILE_SAVE, GCDwx.FILE_UPDATE, 'S',
                                Event.CTRL_MASK, true));
    menuFile.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE, "file.close", 's',
                              Event.CTRL_MASK));
    menuFile.addSeparator();
    menuFile.add(newDwxMenuItem(GCDwx.iFILE_PRINT, GCDwx.FILE_PRINT, 'P',
                                Event.META_MASK, true));
    menuFile.addSeparator();
    menuFile.add(getRecentConn());
    menuFile.addSeparator();
    menuFile.add(newCommonMenuItem((short) 50, "file.quit", 'X',
                                   Event.META_MASK));
    add(menuFile);

    JMenu menuEdit = getDwxMenuItem(GCDwx.EDIT, 'E', true);
    menuEdit.add(newDwxMenuItem(GCDwx.iCOPY, GCDwx.COPY, 'C',
                                Event.CTRL_MASK, true));
    menuEdit.addSeparator();
    menuEdit.add(newDwxMenuItem(GCDwx.iINSERT_ROW, GCDwx.INSERT_ROW, 'R',
                                Event.META_MASK, true));
    menuEdit.add(newDwxMenuItem(GCDwx.iADD_ROW, GCDwx.ADD_ROW, 'K',
                                Event.CTRL_MASK, true));
    // The key character here is 0x7f with a modifier of 0, and the item shows the DELETE key while
    // using the iDELETE_ROW id.
    menuEdit.add(newDwxMenuItem(GCDwx.iDELETE_ROW, GCDwx.DELETE, (char) 0x7f,
                                0, true));
    add(menuEdit);

    JMenu menuRun = getDwxMenuItem("operate", 'P', true);
    menuRun.add(newDwxMenuItem(GCDwx.iRUN_RETRIEVE, GCDwx.RUN_RETRIEVE, 'x',
                               0, true));
    menuRun.add(newDwxMenuItem(GCDwx.iRUN_SORT, GCDwx.RUN_SORT, 'S',
                               Event.META_MASK, true));
    menuRun.add(newDwxMenuItem(GCDwx.iRUN_FILTER, GCDwx.RUN_FILTER, 'F',
                               Event.META_MASK, true));
    menuRun.add(newDwxMenuItem(GCDwx.iRUN_RESET, GCDwx.RUN_RESET, 'R',
                               Event.META_MASK));
    add(menuRun);

    JMenu menuWindow = getWindowMenu();
    // The Window menu is stored in tmpLiveMenu before resetLiveMenu runs at the end, once every
    // menu has been added.
    tmpLiveMenu = menuWindow;
    add(menuWindow);

    add(getHelpMenu());
    resetLiveMenu();
  }
}
