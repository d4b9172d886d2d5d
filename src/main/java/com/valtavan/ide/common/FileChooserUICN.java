/*
 * A Metal file chooser UI that puts DirectoryModelCN in place of the default directory model;
 * createModel builds it, and getModel hands it to the UI.
 */
package com.valtavan.ide.common;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.metal.MetalFileChooserUI;

class FileChooserUICN extends MetalFileChooserUI {

	public FileChooserUICN(JFileChooser filechooser) {
		super(filechooser);
	}

	private BasicDirectoryModel directoryModel = null;

	protected void createModel() {
		directoryModel = new DirectoryModelCN(getFileChooser());
	}
	public BasicDirectoryModel getModel() {
		return this.directoryModel;
	}
}
