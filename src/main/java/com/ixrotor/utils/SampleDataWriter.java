/*
 * Writes, checks and deletes application files, resolving each path with
 * SampleDataReader.toRealPath so that reader and writer see the same locations; close does
 * nothing.
 */
package com.ixrotor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * 向应用目录写文件：相对路径以应用物理路径为基础
 */
public class SampleDataWriter implements IDataWriter {

	public OutputStream getOutputStream(String path) {
		File file = new File(SampleDataReader.toRealPath(path));
		File dir = file.getParentFile();
		// Parent directories are created first so that a new nested path can be opened.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			// Opening truncates an existing file; a failure becomes an unchecked exception
			// carrying the path as given.
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw new UncheckedIOException("无法写文件：" + path, e);
		}
	}

	public boolean fileExists(String path) {
		// Uses isFile, so a directory at the path counts as absent.
		return new File(SampleDataReader.toRealPath(path)).isFile();
	}

	public void deleteFile(String path) {
		// A missing file leaves nothing to delete and raises no error.
		new File(SampleDataReader.toRealPath(path)).delete();
	}

	public void close() {
	}
}
