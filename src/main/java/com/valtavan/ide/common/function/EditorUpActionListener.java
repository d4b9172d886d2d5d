/*
 * Forwards each action event to the editor's handleUpAction, with no filtering, checks or state of
 * its own beyond the stored editor.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorUpActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorUpActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.handleUpAction(actionevent);
	}
}
