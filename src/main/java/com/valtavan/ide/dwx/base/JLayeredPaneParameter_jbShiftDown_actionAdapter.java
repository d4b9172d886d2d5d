/*
 * Action listener that hands each received event unchanged to jbShiftDownClicked on the
 * JLayeredPaneParameter passed to its constructor.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JLayeredPaneParameter_jbShiftDown_actionAdapter implements ActionListener {
  JLayeredPaneParameter adaptee;

  JLayeredPaneParameter_jbShiftDown_actionAdapter(JLayeredPaneParameter
      adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jbShiftDownClicked(e);
  }
}
