/*
 * Mouse listener that passes every click, single or double, to listDoubleClicked on the
 * DialogFuncEditor it was built with.
 */
package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogFuncEditor_funcList_mouseAdapter extends MouseAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_funcList_mouseAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.listDoubleClicked(e);
  }
}
