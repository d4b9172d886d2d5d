/*
 * Keeps style sheets in class-wide static state: a directory set by setPath, a cache switch, the
 * shared sheet and a map of other sheets keyed by file name. getCSS reads the shared sheet from
 * that directory, and saveCSS writes that same object back, so edits made to the returned sheet
 * are what get saved. Relative file names resolve against the directory. Changing the directory,
 * or turning caching off, drops everything cached. The static methods and the instance lookup's
 * lock blocks all synchronize on the class object.
 */
package com.valtavan.cellset;

import com.valtavan.common.RQException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 样式表（CSS文件）的管理：共用样式表放在setPath指定的目录下，
 * 按需读入，设置了缓存时读过的样式表留在内存里。
 */
public class CSSManager {
	// 共用样式表的文件名，在setPath指定的目录下
	public static final String CSS_FILE = "cellStyle.css";
	public static final String CSS_ENCODING = "UTF-8";

	private static String path; // 样式表所在目录
	private static boolean isCached; // 是否缓存读入的样式表
	private static CSS css; // 缓存的共用样式表
	private static Map cssMap = new HashMap(); // 缓存的其它样式表，文件名 -> CSS

	public CSSManager() {
	}

	/**
	 * 设置样式表所在的目录
	 * @param dir 目录
	 */
	public static synchronized void setPath(String dir) {
		path = dir;
		// Cached sheets came from the old directory, so both caches are dropped.
		css = null;
		cssMap.clear();
	}

	/**
	 * 设置是否缓存读入的样式表，不缓存时每次都重新读文件
	 * @param b boolean
	 */
	public static synchronized void setCached(boolean b) {
		isCached = b;
		if (!b) {
			css = null;
			cssMap.clear();
		}
	}

	/**
	 * 取共用样式表，文件不存在时返回空的样式表
	 * @return CSS
	 */
	public static synchronized CSS getCSS() {
		// 不缓存时每次重读文件；读到的样式表留到saveCSS写出
		if (css == null || !isCached) {
			// read gives null when the file is absent; an empty CSS is used in that case, so this
			// method never returns null.
			css = read(getFile(CSS_FILE), CSS_ENCODING);
			if (css == null) css = new CSS();
		}
		return css;
	}

	/**
	 * 把共用样式表写回文件
	 */
	public static synchronized void saveCSS() {
		// 写出最近一次getCSS返回的样式表，调用者在它上面做的修改都会写出
		CSS result = css == null ? getCSS() : css;
		File file = getFile(CSS_FILE);
		try {
			// FileOutputStream truncates an existing file. The writer is closed in finally even
			// when writing fails, and IO errors surface as RQException.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), CSS_ENCODING);
			try {
				writer.write(result.getCssStrs());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 读指定的样式表
	 * @param fileName 文件名，相对路径时在样式表目录下找
	 * @param encoding 文件编码，为空时用UTF-8
	 * @return 文件不存在或没有样式时返回null
	 */
	public CSS getCSS(String fileName, String encoding) {
		if (encoding == null || encoding.length() == 0) encoding = CSS_ENCODING;
		synchronized (CSSManager.class) {
			// A missing file is cached as null too, so once cached it keeps returning null until
			// setPath or setCached(false) clears the map.
			if (isCached && cssMap.containsKey(fileName)) {
				return (CSS)cssMap.get(fileName);
			}
		}

		CSS result = read(getFile(fileName), encoding);
		synchronized (CSSManager.class) {
			if (isCached) cssMap.put(fileName, result);
		}
		return result;
	}

	private static File getFile(String fileName) {
		File file = new File(fileName);
		// With no directory set, a relative name stays relative to the process working directory.
		if (!file.isAbsolute() && path != null) {
			file = new File(path, fileName);
		}
		return file;
	}

	private static CSS read(File file, String encoding) {
		// Anything that is not an existing regular file, a directory included, yields null rather
		// than an error.
		if (!file.isFile()) return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				return CSS.readFrom(in, encoding);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		}
	}
}
