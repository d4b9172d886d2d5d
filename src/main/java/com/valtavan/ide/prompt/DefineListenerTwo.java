package com.valtavan.ide.prompt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event to the panel's filterActionPerformed.
 */
class  DefineListenerTwo implements ActionListener{

  PanelGroupDefine adaptee;

 DefineListenerTwo(PanelGroupDefine adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.filterActionPerformed(e);
  }
}
