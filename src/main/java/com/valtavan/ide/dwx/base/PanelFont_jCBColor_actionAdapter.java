package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the combo box action event to PanelFont.jCBColor_actionPerformed.
 */
class PanelFont_jCBColor_actionAdapter implements ActionListener {
  PanelFont adaptee;

  PanelFont_jCBColor_actionAdapter(PanelFont adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBColor_actionPerformed(e);
  }
}
