/*
 * Forwards delete-button clicks to the panel's jBDimDel_actionPerformed, using the panel passed to
 * its constructor.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSelect_jBDimDel_actionAdapter implements ActionListener {
  PanelGDimSelect adaptee;

  PanelGDimSelect_jBDimDel_actionAdapter(PanelGDimSelect adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDel_actionPerformed(e);
  }
}
