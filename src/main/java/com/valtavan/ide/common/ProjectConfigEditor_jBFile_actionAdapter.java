/*
 * An action listener that passes each event unchanged to the given editor's
 * jBFile_actionPerformed, and holds only that editor reference.
 */
package com.valtavan.ide.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectConfigEditor_jBFile_actionAdapter implements java.awt.event.ActionListener {
	ProjectConfigEditor adaptee;

	ProjectConfigEditor_jBFile_actionAdapter(ProjectConfigEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBFile_actionPerformed(e);
	}
}
