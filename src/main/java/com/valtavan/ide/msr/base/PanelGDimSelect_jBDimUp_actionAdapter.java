/*
 * Forwards up-button clicks to the panel's jBDimUp_actionPerformed, using the panel passed to its
 * constructor.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSelect_jBDimUp_actionAdapter implements ActionListener {
  PanelGDimSelect adaptee;

  PanelGDimSelect_jBDimUp_actionAdapter(PanelGDimSelect adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimUp_actionPerformed(e);
  }
}
