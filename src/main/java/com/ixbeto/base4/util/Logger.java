/*
 * Static pass-through methods that forward messages and throwables unchanged to
 * com.valtavan.common.Logger.
 */
package com.ixbeto.base4.util;

/**
 * 报表引擎的日志，写入引擎公共日志
 */
public class Logger {
	private Logger() {
	}

	public static void error(Object msg) {
		com.valtavan.common.Logger.error(msg);
	}

	public static void error(Object msg, Throwable t) {
		com.valtavan.common.Logger.error(msg, t);
	}
}
