/*
 * Builds the menu items and menus for the data list screens, taking each label from IdeDwxMessage
 * under "menu." plus the menu id. Every item made by newDwxMenuItem is registered in the shared
 * menuItems table under its command number, so other code can look it up later. All such items
 * share one listener that sends the command to GMDwx.executeCmd.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * 数据清单设计和浏览菜单的基类：数据清单的菜单项文字取自ideDwxMessage的"menu."+menuId，
 * 选中时交给GMDwx.executeCmd执行
 */
public abstract class DwxAppMenu extends PrjxAppMenu {
  /**
   * One listener serves every data list item. It parses the clicked item's component name as a
   * short command number, and any Throwable from parsing or running the command is shown to the
   * user instead of being thrown.
   */
  private ActionListener dwxListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
        GMDwx.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
      } catch (Throwable x) {
        GM.showException(x);
      }
    }
  };

  /**
   * 数据清单的菜单项，登记后可按命令号启用、禁用和复制到弹出菜单
   * @param mask 快捷键的修饰键，Event.META_MASK表示没有快捷键
   */
  public JMenuItem newDwxMenuItem(short cmdId, String menuId, char mne, int mask, boolean hasIcon) {
    JMenuItem item = GM.getMenuItem(cmdId, menuId, mne, mask, hasIcon,
        IdeDwxMessage.get().getMessage("menu." + menuId));
    item.addActionListener(dwxListener);
    // Registration by command number is what lets pages enable or disable the item and lets popups
    // clone it.
    menuItems.put(new Short(cmdId), item);
    return item;
  }

  /**
   * Same item, but without an icon.
   */
  public JMenuItem newDwxMenuItem(short cmdId, String menuId, char mne, int mask) {
    return newDwxMenuItem(cmdId, menuId, mne, mask, false);
  }

  /**
   * 数据清单的菜单
   * @param isMain 是否是菜单条上的顶层菜单
   */
  public JMenu getDwxMenuItem(String menuId, char mne, boolean isMain) {
    return GM.getMenuItem(IdeDwxMessage.get().getMessage("menu." + menuId), mne, isMain);
  }
}
