/*
 * Directory model for a JFileChooser whose sort orders the listed files by name using a Collator
 * for the default locale.
 */
package com.valtavan.ide.common;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;

/**
 * 文件选择框的目录模型，文件名按当前语言的字序排列，不分大小写
 */
class FileChooserDirectoryModel extends BasicDirectoryModel {
	public FileChooserDirectoryModel(JFileChooser chooser) {
		super(chooser);
	}

	protected void sort(Vector<? extends File> v) {
		final Collator c = Collator.getInstance();
		// SECONDARY strength keeps accent differences but ignores case, so "Readme" and "readme"
		// compare equal and keep their relative order, since Collections.sort is stable.
		c.setStrength(Collator.SECONDARY);
		Collections.sort(v, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return c.compare(f1.getName(), f2.getName());
			}
		});
	}
}
