/*
 * Directory model for a JFileChooser whose sort orders the listed files by name using a Collator
 * for the Chinese locale, in place of the base model's ordering.
 */
package com.valtavan.ide.common;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;

/**
 * 文件选择框的目录模型，文件名按中文(拼音)顺序排列
 */
class DirectoryModelCN extends BasicDirectoryModel {
	public DirectoryModelCN(JFileChooser chooser) {
		super(chooser);
	}

	protected void sort(Vector<? extends File> v) {
		// A Collator is fetched on each sort and captured by the comparator; only the file name is
		// compared, not the full path.
		final Collator c = Collator.getInstance(Locale.CHINA);
		Collections.sort(v, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return c.compare(f1.getName(), f2.getName());
			}
		});
	}
}
