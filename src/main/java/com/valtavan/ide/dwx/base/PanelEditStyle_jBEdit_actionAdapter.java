package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button's action event to PanelEditStyle.jBEdit_actionPerformed.
 */
class PanelEditStyle_jBEdit_actionAdapter implements ActionListener {
  PanelEditStyle adaptee;

  PanelEditStyle_jBEdit_actionAdapter(PanelEditStyle adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBEdit_actionPerformed(e);
  }
}
