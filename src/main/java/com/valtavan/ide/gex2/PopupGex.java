package com.valtavan.ide.gex2;

import com.valtavan.ide.common.GV;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;

/**
 * <p>Description: 集算器快捷菜单</p>
 *
 */

public class PopupGex {

  PopupMenuListener listener = null;

  public PopupGex() {
  }

  /**
   * Only one listener is kept; a later call replaces the earlier one.
   */
  public void addPopupMenuListener(PopupMenuListener listener){
    this.listener =  listener;
  }


  // Items of the pop-up by selection state: 1 cells, 3 rows, 4 columns; 0 separates groups.
  private static final short[] CELL_ITEMS = {6111, 6113, 6121, 0, 6131, 6137, 0, 6401, 6403, 0, 6221, 6223, 6229};
  private static final short[] ROW_ITEMS = {6111, 6113, 6115, 6117, 6121, 6123, 0, 6141, 6143, 6145, 0,
    6201, 6205, 6207};
  private static final short[] COL_ITEMS = {6131, 6137, 6133, 6136, 6138, 0, 6211, 6215, 6217};
  private static final short[] OTHER_ITEMS = {6405, 6105};

  public JPopupMenu getGexPop(byte selectStatus) {
    MenuGex mg = ( MenuGex)GV.appMenu;
    JPopupMenu pm = new JPopupMenu();
    pm.add(mg.cloneMenuItem((short) 6101));
    pm.add(mg.cloneMenuItem((short) 6103));
    pm.addSeparator();
    short[] items = selectStatus == 1 ? CELL_ITEMS : selectStatus == 3 ? ROW_ITEMS
        : selectStatus == 4 ? COL_ITEMS : OTHER_ITEMS;
    for (int i = 0; i < items.length; i++) {
      if (items[i] == 0) pm.addSeparator();
      else pm.add(mg.cloneMenuItem(items[i]));
    }
    // A popup gets a listener only when one was set.
    if ( listener != null ) {
      pm.addPopupMenuListener(listener);
    }
    return pm;
  }
}
