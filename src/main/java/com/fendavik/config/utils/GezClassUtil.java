/*
 * Builds class loaders over a directory of class files, given relative to the application root or
 * as a full path, and loads classes through them.
 */
package com.fendavik.config.utils;

import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 从应用内的类目录装载客户定制类
 */
public class GezClassUtil {

	/**
	 * 取类目录的类装载器
	 *
	 * @param path 相对于应用根目录的类目录，如 mis2/custom/init/classes
	 */
	public static ClassLoader getClassLoader(String path) throws MalformedURLException {
		return createClassLoader(new File(PathUtils.getAppPhyPath(), path));
	}

	/**
	 * 从类目录装载类
	 *
	 * @param dir 类目录的完整路径
	 * @param className 类名
	 */
	public static Class loadClass(String dir, String className) throws MalformedURLException, ClassNotFoundException {
		return createClassLoader(new File(dir)).loadClass(className);
	}

	private static URLClassLoader createClassLoader(File dir) throws MalformedURLException {
		// A new loader per call, asking this class's loader first, so classes it already sees are
		// not read from the directory.
		return new URLClassLoader(new URL[] { dir.toURI().toURL() }, GezClassUtil.class.getClassLoader());
	}
}
