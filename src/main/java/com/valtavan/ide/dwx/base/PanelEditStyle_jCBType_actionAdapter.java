package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the combo box action event to PanelEditStyle.jCBType_actionPerformed.
 */
class PanelEditStyle_jCBType_actionAdapter implements ActionListener {
  PanelEditStyle adaptee;

  PanelEditStyle_jCBType_actionAdapter(PanelEditStyle adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBType_actionPerformed(e);
  }
}
