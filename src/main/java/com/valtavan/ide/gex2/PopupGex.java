/*
 * Builds the editor's pop-up menu from clones of main-menu items, choosing a list of ids by a
 * selection-status byte. It needs GV.appMenu to be a MenuGex whose items are already registered.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.common.GV;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;

/**
 * <p>Description: 集算器快捷菜单</p>
 *
 */

public class PopupGex {

  /**
   * Only one listener is kept: a later call replaces the earlier one, and it is attached to each
   * menu built afterwards.
   */
  PopupMenuListener listener = null;

  public PopupGex() {
  }

  public void addPopupMenuListener(PopupMenuListener listener){
    this.listener =  listener;
  }


  // Items of the pop-up by selection state: 1 cells, 3 rows, 4 columns; 0 separates groups.
  private static final short[] CELL_ITEMS = {GCGex.iINSERT_SLAVE, GCGex.iADD_SLAVE, GCGex.iADD_CHILD, 0, GCGex.iINSERT_COL, GCGex.iADD_COL, 0, GCGex.iCALC_AREA, GCGex.iCLEAR_VALUE, 0, GCGex.iFORMAT_FONT, GCGex.iFORMAT_BORDER, GCGex.iFORMAT_DISPLAY};
  private static final short[] ROW_ITEMS = {GCGex.iINSERT_SLAVE, GCGex.iADD_SLAVE, GCGex.iADD_SLAVE_AFTERSUB, GCGex.iREMOVE_SLAVE, GCGex.iADD_CHILD, GCGex.iREMOVE_MASTER, 0, GCGex.iINSERT_BAND, GCGex.iADD_BAND, GCGex.iREMOVE_BAND, 0,
    GCGex.iROW_HEIGHT, GCGex.iROW_HIDE, GCGex.iROW_VISIBLE};
  private static final short[] COL_ITEMS = {GCGex.iINSERT_COL, GCGex.iADD_COL, GCGex.iREMOVE_COL, GCGex.iINSERT_PEERCOL, GCGex.iREMOVE_PEERCOL, 0, GCGex.iCOL_WIDTH, GCGex.iCOL_HIDE, GCGex.iCOL_VISIBLE};
  private static final short[] OTHER_ITEMS = {GCGex.iRECALC, GCGex.iVIEW_SETUP};

  public JPopupMenu getGexPop(byte selectStatus) {
    MenuGex mg = ( MenuGex)GV.appMenu;
    JPopupMenu pm = new JPopupMenu();
    pm.add(mg.cloneMenuItem(GCGex.iUNDO));
    pm.add(mg.cloneMenuItem(GCGex.iREDO));
    pm.addSeparator();
    // Any status other than 1, 3 or 4 falls back to OTHER_ITEMS; for example, status 3 gives undo,
    // redo, a separator, then ROW_ITEMS.
    short[] items = selectStatus == 1 ? CELL_ITEMS : selectStatus == 3 ? ROW_ITEMS
        : selectStatus == 4 ? COL_ITEMS : OTHER_ITEMS;
    for (int i = 0; i < items.length; i++) {
      // 0 serves as the separator marker, so no command id in these arrays can be 0.
      if (items[i] == 0) pm.addSeparator();
      else pm.add(mg.cloneMenuItem(items[i]));
    }
    if ( listener != null ) {
      pm.addPopupMenuListener(listener);
    }
    return pm;
  }
}
