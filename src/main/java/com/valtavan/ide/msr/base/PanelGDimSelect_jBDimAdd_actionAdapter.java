/*
 * Forwards add-button clicks to the panel's jBDimAdd_actionPerformed, using the panel passed to
 * its constructor.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSelect_jBDimAdd_actionAdapter implements ActionListener {
  PanelGDimSelect adaptee;

  PanelGDimSelect_jBDimAdd_actionAdapter(PanelGDimSelect adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimAdd_actionPerformed(e);
  }
}
