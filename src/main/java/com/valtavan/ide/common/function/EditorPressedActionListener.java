/*
 * Feeds action events into the editor's onMousePressed, which EditorMouseListener also calls for
 * real mouse presses, so press handling can start from either kind of event.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorPressedActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorPressedActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		editor.onMousePressed(e);
	}
}
