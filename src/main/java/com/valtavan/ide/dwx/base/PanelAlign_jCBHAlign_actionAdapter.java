/*
 * Action listener that passes each event to jCBHAlign_actionPerformed on the PanelAlign given to
 * its constructor.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelAlign_jCBHAlign_actionAdapter implements ActionListener {
  PanelAlign adaptee;

  PanelAlign_jCBHAlign_actionAdapter(PanelAlign adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBHAlign_actionPerformed(e);
  }
}
