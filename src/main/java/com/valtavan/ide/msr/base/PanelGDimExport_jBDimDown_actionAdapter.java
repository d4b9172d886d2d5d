package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards down button clicks to jBDimDown_actionPerformed on the panel.
 */
class PanelGDimExport_jBDimDown_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBDimDown_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDown_actionPerformed(e);
  }
}
