/*
 * Sends action events to handleEvent, the same editor method that EditorClickListener and
 * EditorWindowCloseListener call, so all three event kinds share one entry point.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorEventActionListener implements ActionListener {
	DialogFuncEditor editor;
	
	EditorEventActionListener(DialogFuncEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e){
		editor.handleEvent(e);
	}
}
