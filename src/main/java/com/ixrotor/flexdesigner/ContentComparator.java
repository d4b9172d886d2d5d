/*
 * Orders report files by name using a collator for the China locale, so Chinese names sort by
 * pronunciation rather than by code point.
 */
package com.ixrotor.flexdesigner;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 报表文件树的排序：按文件名排序，中文按拼音顺序
 */
public class ContentComparator implements Comparator<File> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public int compare(File f1, File f2) {
		return collator.compare(f1.getName(), f2.getName());
	}
}
