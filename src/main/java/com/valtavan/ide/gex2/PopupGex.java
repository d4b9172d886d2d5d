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


  public JPopupMenu getGexPop(byte selectStatus) {
    MenuGex mg = ( MenuGex)GV.appMenu;
    JPopupMenu pm = new JPopupMenu();
    // A popup gets a listener only when one was set.
    if ( listener != null ) {
      pm.addPopupMenuListener(listener);
    }
    return pm;
  }
}
