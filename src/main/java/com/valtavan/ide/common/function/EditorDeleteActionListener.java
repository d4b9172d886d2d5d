/*
 * Passes each action event straight to the editor's handleDeleteAction, so what the action does is
 * decided entirely by the editor, not this listener.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorDeleteActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorDeleteActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.handleDeleteAction(actionevent);
	}
}
