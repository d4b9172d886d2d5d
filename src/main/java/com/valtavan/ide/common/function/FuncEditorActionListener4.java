/*
 * Forwards each action event from the component it listens to into the editor's _$4 method, event
 * unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncEditorActionListener4 implements ActionListener {
  DialogFuncEditor editor;

  FuncEditorActionListener4(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    editor._$4(e);
  }
}
