/*
 * Forwards each action event to PanelBorder.jTBPlus_actionPerformed on the panel given at
 * construction.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBPlus_actionAdapter implements ActionListener {
  PanelBorder adaptee;

  PanelBorder_jTBPlus_actionAdapter(PanelBorder adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jTBPlus_actionPerformed(e);
  }
}
