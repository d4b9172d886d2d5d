package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the checkbox action event to PanelFont.jCBBold_actionPerformed.
 */
class PanelFont_jCBBold_actionAdapter implements ActionListener {
  PanelFont adaptee;

  PanelFont_jCBBold_actionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBBold_actionPerformed(e);
  }
}
