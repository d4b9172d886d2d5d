package com.valtavan.ide.common.function;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogFuncEditor_nameField_keyAdapter extends KeyAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_nameField_keyAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Released, so the field already holds the typed character.
   */
  public void keyReleased(KeyEvent e) {
    adaptee.nameTyped(e);
  }
}
