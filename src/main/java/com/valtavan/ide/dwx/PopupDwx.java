/*
 * Builds the right-click menu of the data list design screen from clones of registered menu items,
 * chosen by what is selected. It returns an empty popup when the application menu is not a
 * PrjxAppMenu or nothing is selected. Otherwise cut, copy, paste and clear always come first,
 * followed by row, column or cell commands.
 */
package com.valtavan.ide.dwx;

import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PrjxAppMenu;

import javax.swing.JPopupMenu;

/**
 * 数据清单设计界面的右键菜单，菜单项随选择的是格子、整行还是整列而不同
 */
public class PopupDwx {

  /**
   * @param selectState 选择状态：1格子，2全部，3整行，4整列，-1没有选择
   */
  public JPopupMenu getDwxPop(byte selectState) {
    JPopupMenu pm = new JPopupMenu();
    // Returning early leaves the popup empty, and skips the cast in add that would fail for other
    // menu types.
    if (!(GV.appMenu instanceof PrjxAppMenu) || selectState == -1) return pm;
    add(pm, new short[] {GCDwx.iCUT, GCDwx.iCOPY, GCDwx.iPASTE, GCDwx.iCLEAR});
    pm.addSeparator();
    // Only states 3 (row) and 4 (column) have their own lists. State 1 (cell), state 2 (all) and
    // any other value get the cell commands.
    switch (selectState) {
      case 3:
        add(pm, new short[] {GCDwx.iINSERT_ROW, GCDwx.iADD_ROW, GCDwx.iADD_SUBROW,
            GCDwx.iDELETE_ROW});
        pm.addSeparator();
        add(pm, new short[] {GCDwx.iINSERT_GROUP, GCDwx.iDELETE_GROUP});
        pm.addSeparator();
        add(pm, new short[] {GCDwx.iROW_PROPERTY, GCDwx.iGROUP_FIELDS});
        break;
      case 4:
        add(pm, new short[] {GCDwx.iINSERT_COL, GCDwx.iADD_COL, GCDwx.iDELETE_COL});
        pm.addSeparator();
        add(pm, new short[] {GCDwx.iCOL_PROPERTY});
        break;
      default:
        add(pm, new short[] {GCDwx.iMERGE, GCDwx.iCELL_PROPERTY, GCDwx.iEXPRESSION});
        break;
    }
    return pm;
  }

  /**
   * 复制登记过的菜单项，与菜单上的一样启用或禁用
   */
  private void add(JPopupMenu pm, short[] ids) {
    PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
    for (int i = 0; i < ids.length; i++) {
      // Ids not registered in menuItems are skipped. A separator can therefore end up with no
      // items on one side.
      if (AppMenu.menuItems.containsKey(new Short(ids[i]))) pm.add(menu.cloneMenuItem(ids[i]));
    }
  }
}
