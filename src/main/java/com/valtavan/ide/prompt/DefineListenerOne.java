package com.valtavan.ide.prompt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event to the panel's defineActionPerformed.
 */
class DefineListenerOne implements ActionListener{
  PanelGroupDefine adaptee;

  DefineListenerOne(PanelGroupDefine adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.defineActionPerformed(e);
  }
}
