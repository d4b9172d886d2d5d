/*
 * Forwards each action event from the component it listens to into the editor's _$3 method, event
 * unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncEditorActionListener3 implements ActionListener {
  DialogFuncEditor editor;

  FuncEditorActionListener3(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    editor._$3(e);
  }
}
