/*
 * A Metal file chooser look that builds a FileChooserDirectoryModel in place of the superclass's
 * BasicDirectoryModel and returns it from getModel.
 */
package com.valtavan.ide.common;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.metal.MetalFileChooserUI;

//使用自定义的目录模型替换默认的BasicDirectoryModel
class ModelFileChooserUI extends MetalFileChooserUI
{
	private BasicDirectoryModel model = null;
	
	public ModelFileChooserUI(JFileChooser chooser)
	{
		super(chooser);
	}

	@Override
	protected void createModel()
	{
		// This is the only place the field is set; getModel stays null until the UI calls
		// createModel.
		model = new FileChooserDirectoryModel(getFileChooser());
	}

	public BasicDirectoryModel getModel()
	{
		return model;
	}

}
