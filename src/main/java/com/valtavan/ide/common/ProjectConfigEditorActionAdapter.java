/*
 * Passes each action event it receives to the editor's button_actionPerformed, and holds no state
 * except that editor.
 */
package com.valtavan.ide.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectConfigEditorActionAdapter implements ActionListener
{
	ProjectConfigEditor editor;
	
	ProjectConfigEditorActionAdapter(ProjectConfigEditor editor)
	{
		this.editor = editor;
	}
	public void actionPerformed(ActionEvent e)
	{
		editor.button_actionPerformed(e);
	}

}
