/*
 * Hands the window-closing event to the editor's handleEvent; every other window event uses
 * WindowAdapter's empty defaults and is ignored by this listener.
 */
package com.valtavan.ide.common.function;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowCloseListener extends WindowAdapter {
	DialogFuncEditor editor;
	
	EditorWindowCloseListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void windowClosing(WindowEvent e){
		editor.handleEvent(e);
	}
}
