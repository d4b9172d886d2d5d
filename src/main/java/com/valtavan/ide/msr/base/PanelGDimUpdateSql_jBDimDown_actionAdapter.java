/*
 * Forwards each action event from the control it is registered on, unchanged, to
 * PanelGDimUpdateSql.jBDimDown_actionPerformed on the held panel.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimUpdateSql_jBDimDown_actionAdapter implements ActionListener {
  PanelGDimUpdateSql adaptee;

  PanelGDimUpdateSql_jBDimDown_actionAdapter(PanelGDimUpdateSql adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDown_actionPerformed(e);
  }
}
