package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the combo box action event to PanelFont.jCBSize_actionPerformed.
 */
class PanelFont_jCBSize_actionAdapter implements ActionListener {
  PanelFont adaptee;

  PanelFont_jCBSize_actionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBSize_actionPerformed(e);
  }
}
