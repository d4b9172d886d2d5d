package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogFuncEditor_optionsTable_mouseAdapter extends MouseAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_optionsTable_mouseAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Leaving the table, e.g. for the save button, ends a pending cell edit.
   */
  public void mouseExited(MouseEvent e) {
    adaptee.optionsMouse(e);
  }
}
