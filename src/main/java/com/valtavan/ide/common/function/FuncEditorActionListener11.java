/*
 * Forwards every action event from the component it is registered on to the editor's _$11 method,
 * passing the event unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncEditorActionListener11 implements ActionListener {
  DialogFuncEditor editor;

  FuncEditorActionListener11(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    editor._$11(e);
  }
}
