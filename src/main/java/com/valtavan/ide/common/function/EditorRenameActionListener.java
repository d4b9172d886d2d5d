/*
 * Forwards each action event to the editor's handleRenameAction; the listener does no filtering
 * and holds only the editor reference set in its constructor.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorRenameActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorRenameActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.handleRenameAction(actionevent);
	}
}
