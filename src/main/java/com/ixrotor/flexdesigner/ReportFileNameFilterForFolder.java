/*
 * Filename filter that keeps only the entries that are directories under the given parent.
 */
package com.ixrotor.flexdesigner;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 报表文件树只列文件夹时的过滤
 */
public class ReportFileNameFilterForFolder implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}
}
