/*
 * Forwards every action event from the component it is registered on to the editor's _$12 method,
 * passing the event unchanged.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuncEditorActionListener12 implements ActionListener {
  DialogFuncEditor editor;

  FuncEditorActionListener12(DialogFuncEditor editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    editor._$12(e);
  }
}
