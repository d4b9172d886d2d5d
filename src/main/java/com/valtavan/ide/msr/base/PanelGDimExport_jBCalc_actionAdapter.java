package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards calc button clicks to jBCalc_actionPerformed on the panel.
 */
class PanelGDimExport_jBCalc_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBCalc_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCalc_actionPerformed(e);
  }
}
