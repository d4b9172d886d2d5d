package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clear button clicks to jBClear_actionPerformed on the panel.
 */
class PanelGDimExport_jBClear_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBClear_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClear_actionPerformed(e);
  }
}
