/*
 * Forwards clicks on the slice button, where PanelGDimUpdateMatrix registers it, unchanged to that
 * panel's jBSlice_actionPerformed handler.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimUpdateMatrix_jBSlice_actionAdapter implements ActionListener {
  PanelGDimUpdateMatrix adaptee;

  PanelGDimUpdateMatrix_jBSlice_actionAdapter(PanelGDimUpdateMatrix adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBSlice_actionPerformed(e);
  }
}
