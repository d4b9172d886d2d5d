/*
 * Forwards every action event it receives, unchanged, to the editor's handleAddAction, and keeps
 * no state beyond that editor reference.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorAddActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorAddActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.handleAddAction(actionevent);
	}
}
