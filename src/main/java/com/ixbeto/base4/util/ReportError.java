/*
 * Unchecked, so helpers such as ImageUtils can wrap an IOException without declaring throws.
 */
package com.ixbeto.base4.util;

/**
 * 报表引擎运行时错误
 */
public class ReportError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ReportError(String msg) {
		super(msg);
	}

	public ReportError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
