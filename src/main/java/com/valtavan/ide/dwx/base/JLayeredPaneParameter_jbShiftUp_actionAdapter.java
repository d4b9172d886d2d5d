/*
 * Action listener that hands each received event unchanged to jbShiftUpClicked on the
 * JLayeredPaneParameter passed to its constructor.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JLayeredPaneParameter_jbShiftUp_actionAdapter implements ActionListener {
  JLayeredPaneParameter adaptee;

  JLayeredPaneParameter_jbShiftUp_actionAdapter(JLayeredPaneParameter adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jbShiftUpClicked(e);
  }
}
