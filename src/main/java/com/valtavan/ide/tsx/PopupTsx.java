/*
 * Builds a fresh right-click menu for the table grid on each call, from copies of the current menu
 * bar's items, so each copy shows the enabled state the menu had at that moment. The static
 * popupShowing flag is set while the popup is visible and cleared when it hides or is cancelled.
 */
package com.valtavan.ide.tsx;

import com.valtavan.ide.prjx.PrjxAppMenu;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 表网格的右键菜单，菜单项是当前菜单中同一命令的副本
 */
public class PopupTsx {
  /**
   * 右键菜单显示期间为true；这时内容面板不刷新编辑框，免得菜单被盖住
   */
  public static boolean popupShowing = false;

  /**
   * @param selectState 编辑器的选择状态：3整行，4整列，其它为格子
   */
  public JPopupMenu getTsxPop(byte selectState) {
    // The current application menu must be a PrjxAppMenu with these commands registered, or the
    // cast or the copying fails.
    PrjxAppMenu menu = (PrjxAppMenu) GVTsx.appMenu;
    JPopupMenu pm = new JPopupMenu();
    pm.add(menu.cloneMenuItem(GCTsx.iCUT));
    pm.add(menu.cloneMenuItem(GCTsx.iCOPY));
    pm.add(menu.cloneMenuItem(GCTsx.iPASTE));
    pm.addSeparator();
    // A whole-column selection gets the column commands; every other state, including no
    // selection, gets the row commands.
    if (selectState == 4) {
      pm.add(menu.cloneMenuItem(GCTsx.iCOL_DEFINE));
      pm.add(menu.cloneMenuItem(GCTsx.iCOL_FORMAT));
      pm.add(menu.cloneMenuItem(GCTsx.iSORT));
    } else {
      pm.add(menu.cloneMenuItem(GCTsx.iINSERT_ROW));
      pm.add(menu.cloneMenuItem(GCTsx.iADD_ROW));
      pm.add(menu.cloneMenuItem(GCTsx.iDELETE_ROW));
      pm.add(menu.cloneMenuItem(GCTsx.iCLEAR));
    }
    pm.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        popupShowing = true;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        popupShowing = false;
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
        popupShowing = false;
      }
    });
    return pm;
  }
}
