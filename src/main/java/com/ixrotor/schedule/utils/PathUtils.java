/*
 * Keeps the application's file-system path and context path in static fields set at startup, and
 * builds file paths and URLs from them. getGezRealPath falls back to the request's servlet context
 * while the static path is still unset. The URL helpers read the context path from the request
 * each time rather than from appName.
 */
package com.ixrotor.schedule.utils;

import com.ixbeto.mis2.util.ReadConfInfo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 应用路径工具：应用的物理路径和应用名（上下文路径），应用启动时由监听器设置
 */
public class PathUtils {

	/** 应用物理路径，分隔符统一为"/"，末尾不带"/"，如 /opt/jetty/webapps/demo */
	private static String appPhyPath = null;

	/** 应用名，即上下文路径，如 /demo；根应用为"" */
	private static String appName = null;

	/**
	 * 取应用物理路径，应用未启动时为null
	 */
	public static String getAppPhyPath() {
		return appPhyPath;
	}

	/**
	 * 取应用真实路径（同物理路径）
	 */
	public static String getAppRealPath() {
		return getAppPhyPath();
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String name) {
		appName = name;
	}

	/**
	 * 按ServletContext设置应用物理路径和应用名
	 */
	public static void setAppAbsPath(ServletContext servletContext) {
		// getRealPath can return null when the container cannot map the application to a file
		// path; normalize passes null through.
		appPhyPath = normalize(servletContext.getRealPath("/"));
		appName = servletContext.getContextPath();
	}

	/**
	 * 取应用内相对路径对应的文件系统路径，如 /mis2/a.raq → /opt/jetty/webapps/demo/mis2/a.raq
	 */
	public static String getGezRealPath(HttpServletRequest request, String path) {
		String base = getAppPhyPath();
		if (base == null) {
			base = normalize(request.getServletContext().getRealPath("/"));
		}
		// A leading slash is added when missing, so "mis2/a.raq" and "/mis2/a.raq" give the same
		// result.
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * 取应用内资源的URL，如 /flashChartServlet → /demo/flashChartServlet
	 */
	public static String getRelativeUrl(HttpServletRequest request, String path) {
		return request.getContextPath() + path;
	}

	/**
	 * 取页面目录（conf_dictionary，如 /mis2/）下资源的URL，如 /Charts/a.swf → /demo/mis2/Charts/a.swf
	 */
	public static String getRelativeJspUrl(HttpServletRequest request, String path) {
		String dir = ReadConfInfo.getPropery("conf_dictionary");
		if (dir == null) {
			dir = "";
		}
		// The trailing slash is dropped so that "/mis2/" plus "/Charts/a.swf" gives
		// "/mis2/Charts/a.swf" without a double slash. A missing setting puts the path directly
		// under the context.
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		return getRelativeUrl(request, dir + path);
	}

	/**
	 * Turns backslashes into slashes and strips trailing slashes but keeps a lone "/":
	 * "C:\web\demo\" becomes "C:/web/demo" and "/" stays "/".
	 */
	private static String normalize(String path) {
		if (path == null) {
			return null;
		}
		path = path.replace('\\', '/');
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
