/*
 * Maps mouse presses and releases to the editor's onMousePressed and onMouseReleased; clicks,
 * moves and drags fall through to the adapter's empty defaults and do nothing.
 */
package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorMouseListener extends MouseAdapter {
	DialogFuncEditor editor;
	
	EditorMouseListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void mousePressed(MouseEvent e) {
		editor.onMousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		editor.onMouseReleased(e);
	}
}
