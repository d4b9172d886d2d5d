/*
 * Passes only key-release events to the editor's _$1 method; presses and typed keys keep
 * KeyAdapter's empty defaults.
 */
package com.valtavan.ide.common.function;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FuncEditorKeyAdapter1 extends KeyAdapter {
  DialogFuncEditor editor;

  FuncEditorKeyAdapter1(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void keyReleased(KeyEvent e) {
    editor._$1(e);
  }
}
