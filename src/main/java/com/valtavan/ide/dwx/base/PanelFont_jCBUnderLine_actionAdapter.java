package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the checkbox action event to PanelFont.jCBUnderLine_actionPerformed.
 */
class PanelFont_jCBUnderLine_actionAdapter implements ActionListener {
  PanelFont adaptee;

  PanelFont_jCBUnderLine_actionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBUnderLine_actionPerformed(e);
  }
}
