/*
 * Forwards the move-down button's action events to jBDown_actionPerformed on the PanelMtxg given
 * at construction.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelMtxg_jBDown_actionAdapter implements ActionListener {
  PanelMtxg adaptee;

  PanelMtxg_jBDown_actionAdapter(PanelMtxg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBDown_actionPerformed(e);
  }
}
