package com.valtavan.ide.dwx.base;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards list selection changes to PanelFont.listFont_valueChanged.
 */
class PanelFont_listFont_listSelectionAdapter implements ListSelectionListener {
  PanelFont adaptee;

  PanelFont_listFont_listSelectionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e) {
    adaptee.listFont_valueChanged(e);
  }
}
