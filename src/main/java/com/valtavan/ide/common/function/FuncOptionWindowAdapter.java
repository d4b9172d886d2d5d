/*
 * Sends only the window-closing event to the option dialog's _$1 method; other window events use
 * WindowAdapter's empty defaults.
 */
package com.valtavan.ide.common.function;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FuncOptionWindowAdapter extends WindowAdapter {
  DialogFuncOption option;

  FuncOptionWindowAdapter(DialogFuncOption option) {
    this.option = option;
  }

  public void windowClosing(WindowEvent e) {
    option._$1(e);
  }
}
