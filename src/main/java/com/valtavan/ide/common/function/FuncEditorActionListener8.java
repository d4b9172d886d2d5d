/*
 * Forwards each action event from the component it listens to into the editor's _$8 method, event
 * unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncEditorActionListener8 implements ActionListener {
  DialogFuncEditor editor;

  FuncEditorActionListener8(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    editor._$8(e);
  }
}
