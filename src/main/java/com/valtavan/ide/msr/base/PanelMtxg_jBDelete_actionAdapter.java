/*
 * Forwards the delete button's action events to jBDelete_actionPerformed on the PanelMtxg given at
 * construction.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelMtxg_jBDelete_actionAdapter implements ActionListener {
  PanelMtxg adaptee;

  PanelMtxg_jBDelete_actionAdapter(PanelMtxg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelete_actionPerformed(e);
  }
}
