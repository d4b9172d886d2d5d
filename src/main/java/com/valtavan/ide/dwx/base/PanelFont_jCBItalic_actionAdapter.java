package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the checkbox action event to PanelFont.jCBItalic_actionPerformed.
 */
class PanelFont_jCBItalic_actionAdapter implements ActionListener {
  PanelFont adaptee;

  PanelFont_jCBItalic_actionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBItalic_actionPerformed(e);
  }
}
