package com.valtavan.ide.common.function;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogFuncEditor_descField_keyAdapter extends KeyAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_descField_keyAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Released, so the field already holds the typed character.
   */
  public void keyReleased(KeyEvent e) {
    adaptee.descTyped(e);
  }
}
