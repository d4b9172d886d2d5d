/*
 * Delegates each action event to the editor's handleNewAction, holding only the editor reference
 * passed in at construction and adding no logic of its own.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorNewActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorNewActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.handleNewAction(actionevent);
	}
}
