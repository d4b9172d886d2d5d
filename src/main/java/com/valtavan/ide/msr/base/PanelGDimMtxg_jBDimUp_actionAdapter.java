/*
 * Forwards up button clicks to the panel's package-private jBDimUp_actionPerformed, which moves
 * the selected row up.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimMtxg_jBDimUp_actionAdapter implements ActionListener {
  PanelGDimMtxg adaptee;

  PanelGDimMtxg_jBDimUp_actionAdapter(PanelGDimMtxg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimUp_actionPerformed(e);
  }
}
