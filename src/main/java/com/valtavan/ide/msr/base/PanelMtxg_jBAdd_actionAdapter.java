/*
 * Forwards the add button's action events to jBAdd_actionPerformed on the PanelMtxg given at
 * construction.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelMtxg_jBAdd_actionAdapter implements ActionListener {
  PanelMtxg adaptee;

  PanelMtxg_jBAdd_actionAdapter(PanelMtxg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBAdd_actionPerformed(e);
  }
}
