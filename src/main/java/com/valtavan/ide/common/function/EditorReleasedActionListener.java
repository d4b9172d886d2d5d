/*
 * Feeds action events into the editor's onMouseReleased, which EditorMouseListener also calls for
 * real mouse releases, so release handling can start from either event kind.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorReleasedActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorReleasedActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}	

	public void actionPerformed(ActionEvent e) {
		editor.onMouseReleased(e);
	}
}
