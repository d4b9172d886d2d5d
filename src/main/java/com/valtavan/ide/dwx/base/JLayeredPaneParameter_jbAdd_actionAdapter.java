/*
 * Action listener that hands each received event unchanged to jbAddClicked on the
 * JLayeredPaneParameter passed to its constructor.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JLayeredPaneParameter_jbAdd_actionAdapter implements ActionListener {
  JLayeredPaneParameter adaptee;

  JLayeredPaneParameter_jbAdd_actionAdapter(JLayeredPaneParameter adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbAddClicked(e);
  }
}
