/*
 * Forwards each action event from the control it is registered on, unchanged, to
 * PanelGDimUpdateSql.jCBField_actionPerformed on the held panel.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimUpdateSql_jCBField_actionAdapter implements ActionListener {
  PanelGDimUpdateSql adaptee;

  PanelGDimUpdateSql_jCBField_actionAdapter(PanelGDimUpdateSql adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBField_actionPerformed(e);
  }
}
