/*
 * Forwards down-button clicks to the panel's jBDimDown_actionPerformed, using the panel passed to
 * its constructor.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSelect_jBDimDown_actionAdapter implements ActionListener {
  PanelGDimSelect adaptee;

  PanelGDimSelect_jBDimDown_actionAdapter(PanelGDimSelect adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDimDown_actionPerformed(e);
  }
}
