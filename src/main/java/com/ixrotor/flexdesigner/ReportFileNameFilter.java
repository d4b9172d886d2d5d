/*
 * Filename filter that keeps directories and any file whose name ends in .raq, in any letter case.
 */
package com.ixrotor.flexdesigner;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 报表文件树列文件时的过滤：文件夹和报表文件（.raq）
 */
public class ReportFileNameFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		// The suffix test runs first, so .raq names skip the file-system lookup.
		return name.toLowerCase().endsWith(".raq") || new File(dir, name).isDirectory();
	}
}
