/*
 * Reads and writes report definitions and report groups with Java serialization. Writing wraps the
 * caller's stream in an ObjectOutputStream and flushes it; reading wraps it in an
 * ObjectInputStream that carries the MODEL_ONLY filter. The file-name read path opens either a
 * plain file or a resource of the web application.
 */
package com.ixbeto.report4.util;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.ReportGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;

/**
 * 报表文件的读写。报表文件（.raq）和报表组文件（.rpg）的内容是报表定义或报表组对象的Java序列化形式，
 * 写出什么就读回什么；读时只接受报表模型、设计器存放在单元格自定义属性中的对象及其用到的基本类，别的类一律拒绝
 */
public class ReportUtils {
	/**
	 * Patterns are checked left to right: "**" admits the package and its subpackages, ".*" only
	 * the package itself, and the final "!*" rejects any other class, which makes readObject throw
	 * InvalidClassException.
	 */
	private static final ObjectInputFilter MODEL_ONLY = ObjectInputFilter.Config.createFilter(
			"com.ixbeto.report4.**;com.valtavan.common.*;com.ixrotor.flexdesigner.vo.*;java.lang.*;java.util.*;java.math.*;java.sql.*;!*");

	private ReportUtils() {
	}

	/**
	 * 读报表文件
	 * @param fileName 文件路径；不是已有文件时按应用中的资源路径读
	 */
	public static IReport read(String fileName) throws Exception {
		InputStream is = getInputStream(fileName, new Context());
		try {
			// This overload opens the stream itself, so the finally block closes it whether
			// reading succeeds or throws.
			return read(is);
		} finally {
			is.close();
		}
	}

	/**
	 * 从流中读报表定义，流由调用者关闭
	 */
	public static IReport read(InputStream is) throws Exception {
		// The cast throws ClassCastException if the stream holds an allowed object of another
		// type, such as a report group.
		return (IReport) readObject(is);
	}

	/**
	 * 把报表定义写到流中，流由调用者关闭
	 */
	public static void write(OutputStream os, ReportDefine rd) throws IOException {
		writeObject(os, rd);
	}

	/**
	 * 从流中读报表组，流由调用者关闭
	 */
	public static ReportGroup readReportGroup(InputStream is) throws Exception {
		return (ReportGroup) readObject(is);
	}

	/**
	 * 把报表组写到流中，流由调用者关闭
	 */
	public static void writeReportGroup(OutputStream os, ReportGroup rg) throws IOException {
		writeObject(os, rg);
	}

	/**
	 * 打开报表用到的文件：是已有文件时直接打开，否则在计算环境所在的应用中按资源路径打开
	 */
	public static InputStream getInputStream(String fileName, Context ctx) throws IOException {
		File f = new File(fileName);
		// isFile is false for directories and missing paths, which then fall through to the
		// resource lookup.
		if (f.isFile()) {
			return new FileInputStream(f);
		}
		ServletContext app = ctx == null ? null : ctx.getApplication();
		if (app != null) {
			// Backslashes become slashes and a leading slash is added, so "reports\a.raq" is
			// looked up as "/reports/a.raq".
			String path = fileName.replace('\\', '/');
			InputStream is = app.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
			if (is != null) {
				return is;
			}
		}
		// Reached when the path is not a file and there is no application or no such resource.
		throw new FileNotFoundException(fileName);
	}

	private static Object readObject(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(is);
		ois.setObjectInputFilter(MODEL_ONLY);
		return ois.readObject();
	}

	private static void writeObject(OutputStream os, Object obj) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(obj);
		// Flushes without closing, so the caller's stream stays open for further use.
		oos.flush();
	}
}
