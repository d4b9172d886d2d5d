package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards up button clicks to jBDimUp_actionPerformed on the panel.
 */
class PanelGDimExport_jBDimUp_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBDimUp_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimUp_actionPerformed(e);
  }
}
