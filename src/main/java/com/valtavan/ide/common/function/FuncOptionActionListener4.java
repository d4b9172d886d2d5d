/*
 * Forwards each action event from the component it listens to into the option dialog's _$4 method,
 * unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncOptionActionListener4 implements ActionListener {
  DialogFuncOption option;

  FuncOptionActionListener4(DialogFuncOption option) {
    this.option = option;
  }

  public void actionPerformed(ActionEvent e) {
    option._$4(e);
  }
}
