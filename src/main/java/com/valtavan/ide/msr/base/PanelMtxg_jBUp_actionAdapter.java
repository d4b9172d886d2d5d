/*
 * Forwards the move-up button's action events to jBUp_actionPerformed on the PanelMtxg given at
 * construction.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelMtxg_jBUp_actionAdapter implements ActionListener {
  PanelMtxg adaptee;

  PanelMtxg_jBUp_actionAdapter(PanelMtxg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBUp_actionPerformed(e);
  }
}
