package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards add button clicks to jBDimAdd_actionPerformed on the panel.
 */
class PanelGDimExport_jBDimAdd_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBDimAdd_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimAdd_actionPerformed(e);
  }
}
