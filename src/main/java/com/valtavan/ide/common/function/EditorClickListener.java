/*
 * Routes mouse clicks to the editor's handleEvent; presses, releases and other mouse events fall
 * through to MouseAdapter's empty defaults and are ignored.
 */
package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorClickListener extends MouseAdapter {
	DialogFuncEditor editor;
	
	EditorClickListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void mouseClicked(MouseEvent e) {
		editor.handleEvent(e);
	}
}
