package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards delete button clicks to jBDimDel_actionPerformed on the panel.
 */
class PanelGDimExport_jBDimDel_actionAdapter implements ActionListener {
  PanelGDimExport adaptee;

  PanelGDimExport_jBDimDel_actionAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDel_actionPerformed(e);
  }
}
