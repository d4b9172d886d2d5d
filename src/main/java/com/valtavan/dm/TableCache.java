/*
 * Holds one eagerly created shared instance whose temporary directory comes from the
 * java.io.tmpdir system property.
 */
package com.valtavan.dm;

import java.io.File;

public class TableCache {
	private static TableCache INSTANCE = new TableCache();
	
	private File tmpDir; // 临时文件目录
	private String cacheName;
	
	private TableCache() {
		tmpDir = new File(System.getProperty("java.io.tmpdir"));
	}
	
	public void cacheTable(Table table) {
		
	}
	
	public static TableCache getInstance() {
		return INSTANCE;
	}
}
