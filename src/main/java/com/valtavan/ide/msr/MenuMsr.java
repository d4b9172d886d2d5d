/*
 * Builds the MSR menu bar. Every item is made through newItem, which sets its text from a message
 * bundle, registers it by command number in the inherited menuItems, and attaches the one shared
 * commandListener. The static block binds the four semantic-space items to POS_DSM. The
 * constructor applies those bindings with resetPrivilegeMenu and then disables the items from
 * getMenuItems. The sheet frame listeners later re-enable that set on activation, then switch
 * FILE_SAVE off again.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.ProjectConfig;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * MSR的菜单：文件、环境、工具、窗口和帮助。菜单项的名字是命令号，选中时交给GMMsr.executeCmd执行
 */
public class MenuMsr extends AppMenu {
  private static final long serialVersionUID = 1L;

  static {
    // The semantic space items need the space edition flag.
    bindPrivilege(GCMsr.iSPACE_LOCAL, ProjectConfig.POS_DSM);
    // Bound in the static block, so every MenuMsr instance shares these bindings.
    bindPrivilege(GCMsr.iSPACE_CLOSE, ProjectConfig.POS_DSM);
    bindPrivilege(GCMsr.iSPACE_PARAM, ProjectConfig.POS_DSM);
    bindPrivilege(GCMsr.iSPACE_EDITOR, ProjectConfig.POS_DSM);
  }

  /**
   * Catches Throwable, so a failing command, or an item name that does not parse as a short, ends
   * in an error dialog instead of escaping into the event thread.
   */
  private ActionListener commandListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        GMMsr.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  public MenuMsr() {
    add(getFileMenu());
    add(getEnvMenu());
    add(getToolMenu());
    // Besides being added to the bar, the window menu is kept in the inherited tmpLiveMenu field.
    tmpLiveMenu = getWindowMenu();
    add(tmpLiveMenu);
    add(getHelpMenu());
    // Runs only after every menu, including the four bound space items, has been built and
    // registered through newItem.
    resetPrivilegeMenu();
    // Until a sheet is activated its commands are off; the sheet's frame listener turns them on.
    setEnable(getMenuItems(), false);
  }

  /**
   * 有活动的内部窗口时才能用的菜单项
   */
  public short[] getMenuItems() {
    // A new array on each call, holding the six commands that need an active sheet.
    return new short[] {GCMsr.iFILE_CLOSE, GCMsr.iFILE_CLOSE_ALL, GCMsr.iFILE_SAVE,
        GCMsr.iFILE_SAVEAS, GCMsr.iFILE_SAVEALL, GCMsr.iFILE_EXECUTE};
  }

  private JMenu getFileMenu() {
    JMenu menu = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.file"), 'F', true);
    JMenu newMenu = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.file.new"), 'N', false);
    newMenu.add(newMsrItem(GCMsr.iNEW_MTXG, GCMsr.NEW_MTXG, 'G', Event.META_MASK));
    newMenu.add(newMsrItem(GCMsr.iNEW_EXPORT, GCMsr.NEW_EXPORT, 'E', Event.META_MASK));
    newMenu.addSeparator();
    newMenu.add(newMsrItem(GCMsr.iUPDATE_SQL, GCMsr.UPDATE_SQL, 'S', Event.META_MASK));
    newMenu.add(newMsrItem(GCMsr.iUPDATE_TABLE, GCMsr.UPDATE_TABLE, 'T', Event.META_MASK));
    newMenu.add(newMsrItem(GCMsr.iUPDATE_MTX, GCMsr.UPDATE_MTX, 'M', Event.META_MASK));
    menu.add(newMenu);
    menu.add(newMsrItem(GCMsr.iFILE_OPEN, GCMsr.FILE_OPEN, 'O', Event.CTRL_MASK));
    menu.add(getRecentFile());
    menu.add(newMsrItem(GCMsr.iFILE_CLOSE, GCMsr.FILE_CLOSE, 'C', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iFILE_CLOSE_ALL, GCMsr.FILE_CLOSE_ALL, 'L', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iFILE_SAVE, GCMsr.FILE_SAVE, 'S', Event.CTRL_MASK));
    menu.add(newMsrItem(GCMsr.iFILE_SAVEAS, GCMsr.FILE_SAVEAS, 'A', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iFILE_SAVEALL, GCMsr.FILE_SAVEALL, 'V', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iFILE_EXECUTE, GCMsr.FILE_EXECUTE, 'R', Event.CTRL_MASK));
    menu.addSeparator();
    // Common items take their text from IdeCommonMessage, while newMsrItem items use
    // IdeMsrMessage.
    menu.add(newCommonItem((short) 50, "file.quit", 'X', Event.META_MASK));
    return menu;
  }

  private JMenu getEnvMenu() {
    // The title key is "menu." joined with GCMsr.ENV.
    JMenu menu = GM.getMenuItem(IdeMsrMessage.get().getMessage("menu." + GCMsr.ENV), 'E', true);
    menu.add(newMsrItem(GCMsr.iSPACE_LOCAL, GCMsr.SPACE_LOCAL, 'L', Event.META_MASK));
    menu.add(getRecentSpaces());
    menu.add(newMsrItem(GCMsr.iSPACE_CLOSE, GCMsr.SPACE_CLOSE, 'C', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iSPACE_PARAM, GCMsr.SPACE_PARAM, 'P', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iSPACE_EDITOR, GCMsr.SPACE_EDITOR, 'E', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iSPACE_LOGIN, GCMsr.SPACE_LOGIN, 'I', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iSPACE_LOGOUT, GCMsr.SPACE_LOGOUT, 'U', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iLOAD_DEX, GCMsr.LOAD_DEX, 'D', Event.META_MASK));
    menu.add(newMsrItem(GCMsr.iSAVE_DEX, GCMsr.SAVE_DEX, 'S', Event.META_MASK));
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iDATA_SOURCE, GCMsr.DATA_SOURCE, 'B', Event.META_MASK));
    menu.add(newCommonItem((short) 110, "configure.options", 'O', Event.META_MASK));
    // Checked once when the menu is built, so changing this option later does not add or remove
    // the console item from an existing MenuMsr.
    if (ConfigOptions.bIdeConsole.booleanValue()) {
      menu.add(newCommonItem((short) 115, "configure.console", 'N', Event.META_MASK));
    }
    return menu;
  }

  /**
   * 工具菜单：打开、新建旧格式(.msr、.mtx)的文件，把它们转换为新格式
   */
  private JMenu getToolMenu() {
    JMenu menu = GM.getMenuItem(IdeMsrMessage.get().getMessage("menu." + GCMsr.TOOL), 'T', true);
    menu.add(newMsrItem(GCMsr.iOPEN_OLD, GCMsr.OPEN_OLD, 'O', Event.META_MASK));
    JMenu newOld = GM.getMenuItem(IdeMsrMessage.get().getMessage("menu.tool.newold"), 'N', false);
    newOld.add(newMsrItem(GCMsr.iNEW_MTX_SQL, GCMsr.NEW_MTX_SQL, 'Q', Event.META_MASK));
    newOld.add(newMsrItem(GCMsr.iNEW_MTX_EXPORT, GCMsr.NEW_MTX_EXPORT, 'E', Event.META_MASK));
    newOld.addSeparator();
    newOld.add(newMsrItem(GCMsr.iNEW_MSR_EMPTY, GCMsr.NEW_MSR_EMPTY, 'D', Event.META_MASK));
    newOld.add(newMsrItem(GCMsr.iNEW_MSR_L_TABLE, GCMsr.NEW_MSR_L_TABLE, 'L', Event.META_MASK));
    newOld.add(newMsrItem(GCMsr.iNEW_MSR_SQL, GCMsr.NEW_MSR_SQL, 'S', Event.META_MASK));
    newOld.add(newMsrItem(GCMsr.iNEW_MSR_P_TABLE, GCMsr.NEW_MSR_P_TABLE, 'T', Event.META_MASK));
    newOld.add(newMsrItem(GCMsr.iNEW_MSR_MTX, GCMsr.NEW_MSR_MTX, 'M', Event.META_MASK));
    menu.add(newOld);
    menu.addSeparator();
    menu.add(newMsrItem(GCMsr.iCONVERT, GCMsr.CONVERT, 'C', Event.META_MASK));
    return menu;
  }

  private JMenu getWindowMenu() {
    JMenu menu = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.window"), 'W', true);
    menu.add(newCommonItem(AppFrame.CMD_CASCADE, "window.cascade", 'C', Event.META_MASK));
    menu.add(newCommonItem(AppFrame.CMD_TILE_HORIZONTAL, "window.tilehorizontal", 'H', Event.META_MASK));
    menu.add(newCommonItem(AppFrame.CMD_TILE_VERTICAL, "window.tilevertical", 'V', Event.META_MASK));
    menu.add(newCommonItem(AppFrame.CMD_ARRANGE_ICONS, "window.arrangeicons", 'I', Event.META_MASK));
    return menu;
  }

  public JMenu getHelpMenu() {
    JMenu menu = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.help"), 'H', true);
    menu.add(newCommonItem((short) 305, "help.about", 'A', Event.META_MASK));
    menu.add(newCommonItem((short) 310, "help.memory", 'M', Event.META_MASK));
    return menu;
  }

  private JMenu getRecentFile() {
    // The menu is filled when built and refilled each time it is opened, so it shows the current
    // recent-file list.
    final JMenu menu = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.file.recentfile"), 'F', false);
    fillRecent(menu, RECENT_FILE);
    menu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        fillRecent(menu, RECENT_FILE);
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
    return menu;
  }

  private JMenuItem newMsrItem(short cmdId, String menuId, char mne, int mask) {
    return newItem(cmdId, menuId, mne, mask, IdeMsrMessage.get());
  }

  private JMenuItem newCommonItem(short cmdId, String menuId, char mne, int mask) {
    return newItem(cmdId, menuId, mne, mask, IdeCommonMessage.get());
  }

  private JMenuItem newItem(short cmdId, String menuId, char mne, int mask, MessageManager mm) {
    // The text key is "menu." plus menuId, for example "file.quit" becomes "menu.file.quit".
    JMenuItem item = GM.getMenuItem(cmdId, menuId, mne, mask, true, mm.getMessage("menu." + menuId));
    item.addActionListener(commandListener);
    // The item is stored under its command number as a Short key.
    menuItems.put(new Short(cmdId), item);
    return item;
  }
}
