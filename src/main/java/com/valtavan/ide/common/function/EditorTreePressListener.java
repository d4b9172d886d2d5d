/*
 * Reports mouse presses to the editor's onTreePressed, a separate handler from the onMousePressed
 * that EditorMouseListener uses; clicks and releases are ignored here.
 */
package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorTreePressListener extends MouseAdapter {
	DialogFuncEditor editor;
	
	EditorTreePressListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void mousePressed(MouseEvent mouseevent) {
		editor.onTreePressed(mouseevent);
	}
}
