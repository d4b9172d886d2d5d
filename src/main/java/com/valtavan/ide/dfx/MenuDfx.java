/*
 * Builds the program grid's menu bar from shared file, environment, window and help menus plus its
 * own edit and program menus. Items made by newDfxMenuItem take their text from the grid's message
 * resource and share one listener. That listener parses the clicked item's name as a short command
 * id, hands it to GMPrjx.executeCmd, and shows any Throwable through GM.showException. The
 * constructor finishes by disabling the ids from getMenuItems and calling resetLiveMenu.
 */
package com.valtavan.ide.dfx;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.dfx.resources.IdeDfxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * 程序网格的主菜单：文件、编辑、程序、工具、窗口和帮助；
 * 程序网格的命令由当前的SheetDfx执行
 */
public class MenuDfx extends PrjxAppMenu {
  // 编辑
  public static final short iINSERT_ROW = GCPrjx.MENU_DFX + 11;
  public static final short iADD_ROW = GCPrjx.MENU_DFX + 13;
  public static final short iDELETE_ROW = GCPrjx.MENU_DFX + 15;
  public static final short iINSERT_COL = GCPrjx.MENU_DFX + 21;
  public static final short iADD_COL = GCPrjx.MENU_DFX + 23;
  public static final short iDELETE_COL = GCPrjx.MENU_DFX + 25;
  public static final short iCLEAR = GCPrjx.MENU_DFX + 31;
  public static final short iEXPRESSION = GCPrjx.MENU_DFX + 33;
  // 程序
  public static final short iRUN = GCPrjx.MENU_DFX + 101;
  public static final short iRUN_CELL = GCPrjx.MENU_DFX + 103;
  public static final short iRESET = GCPrjx.MENU_DFX + 105;
  public static final short iPARAM = GCPrjx.MENU_DFX + 111;
  public static final short iCONST = GCPrjx.MENU_DFX + 113;

  /**
   * Labels of the edit and program menus come from this resource under keys starting with "menu.".
   */
  private MessageManager mm = IdeDfxMessage.get();

  private ActionListener commandListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        // A name that does not parse as a short, or a source that is not a JMenuItem, throws here
        // and is shown as an exception instead of running a command.
        GMPrjx.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public MenuDfx() {
    JMenu menu = getCommonMenuItem("file", 'F', true);
    menu.add(newCommonMenuItem((short) 5, "file.new", 'N', Event.CTRL_MASK, true));
    menu.add(newCommonMenuItem((short) 10, "file.open", 'O', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE, GCPrjx.FILE_CLOSE, 's', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_CLOSE_ALL, GCPrjx.FILE_CLOSE_ALL, 'C', Event.META_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVE, GCPrjx.FILE_SAVE, 'S', Event.CTRL_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEAS, GCPrjx.FILE_SAVEAS, 'A', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_SAVEALL, GCPrjx.FILE_SAVEALL, 'V', Event.META_MASK, true));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_DELETE, GCPrjx.FILE_DELETE, 'D', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iFILE_REOPEN, GCPrjx.FILE_REOPEN, 'R', Event.META_MASK, true));
    menu.addSeparator();
    menu.add(getRecentFile());
    menu.add(getRecentConn());
    menu.addSeparator();
    menu.add(newCommonMenuItem((short) 50, "file.quit", 'X', Event.META_MASK, true));
    add(menu);

    menu = newMenu("edit", 'E');
    menu.add(newDfxMenuItem(iINSERT_ROW, "edit.insertrow", 'I'));
    menu.add(newDfxMenuItem(iADD_ROW, "edit.addrow", 'A'));
    menu.add(newDfxMenuItem(iDELETE_ROW, "edit.deleterow", 'D'));
    menu.addSeparator();
    menu.add(newDfxMenuItem(iINSERT_COL, "edit.insertcol", 'C'));
    menu.add(newDfxMenuItem(iADD_COL, "edit.addcol", 'L'));
    menu.add(newDfxMenuItem(iDELETE_COL, "edit.deletecol", 'T'));
    menu.addSeparator();
    menu.add(newDfxMenuItem(iCLEAR, "edit.clear", 'R'));
    menu.add(newDfxMenuItem(iEXPRESSION, "edit.expression", 'E'));
    add(menu);

    menu = newMenu("program", 'P');
    menu.add(newDfxMenuItem(iRUN, "program.run", 'R'));
    menu.add(newDfxMenuItem(iRUN_CELL, "program.runcell", 'C'));
    menu.add(newDfxMenuItem(iRESET, "program.reset", 'S'));
    menu.addSeparator();
    menu.add(newDfxMenuItem(iPARAM, "program.param", 'P'));
    menu.add(newDfxMenuItem(iCONST, "program.const", 'T'));
    add(menu);

    menu = getPrjxMenuItem(GCPrjx.ENV, 'N', true);
    menu.add(newPrjxMenuItem(GCPrjx.iSWAP_LEFTTAB, GCPrjx.SWAP_LEFTTAB, '1', Event.META_MASK));
    menu.add(newPrjxMenuItem(GCPrjx.iSWAP_RIGHTTAB, GCPrjx.SWAP_RIGHTTAB, '2', Event.META_MASK));
    menu.addSeparator();
    menu.add(newPrjxMenuItem(GCPrjx.iDATA_SOURCE, GCPrjx.DATA_SOURCE, 'S', Event.META_MASK, true));
    menu.add(newCommonMenuItem((short) 110, "configure.options", 'O', Event.META_MASK, true));
    // The console item is added only if the option is set when the menu is built; a later change
    // needs a new MenuDfx.
    if (ConfigOptions.bIdeConsole) {
      menu.add(newCommonMenuItem((short) 115, "configure.console", 'A', Event.META_MASK));
    }
    add(menu);

    // The window menu is kept in tmpLiveMenu before resetLiveMenu runs at the end of the
    // constructor.
    tmpLiveMenu = getWindowMenu();
    add(tmpLiveMenu);
    add(getHelpMenu());
    // The listed command items start disabled.
    setEnable(getMenuItems(), false);
    resetLiveMenu();
  }

  private JMenu newMenu(String menuId, char mne) {
    // The label key is "menu." plus the id, e.g. "menu.edit".
    return GM.getMenuItem(mm.getMessage("menu." + menuId), mne, true);
  }

  /**
   * 程序网格的菜单项，文字取自程序网格资源的"menu."+menuId，没有快捷键
   */
  private JMenuItem newDfxMenuItem(short cmdId, String menuId, char mne) {
    JMenuItem item = GM.getMenuItem(cmdId, menuId, mne, Event.META_MASK, false,
        mm.getMessage("menu." + menuId));
    item.addActionListener(commandListener);
    // Registering under the Short command id lets inherited code find the item by command, as
    // setEnable does with getMenuItems.
    menuItems.put(new Short(cmdId), item);
    return item;
  }

  /**
   * 没有选中格子时不能用的菜单项，选中后由SheetDfx启用
   */
  public short[] getMenuItems() {
    // Seven ids; add row, add column, run, reset, parameter and constant are not among them and
    // are not disabled by the constructor.
    return new short[] {iINSERT_ROW, iDELETE_ROW, iINSERT_COL, iDELETE_COL, iCLEAR, iEXPRESSION,
        iRUN_CELL};
  }
}
