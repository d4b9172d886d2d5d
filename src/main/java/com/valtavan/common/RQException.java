/*
 * Unchecked exception whose message can be replaced after construction. getMessage prefers the set
 * message and otherwise falls back to Throwable's own.
 */
package com.valtavan.common;

/**
 * 引擎运行时异常；setMessage可以在抛出前替换消息
 */
public class RQException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String message;

	public RQException() {
	}

	public RQException(String msg) {
		super(msg);
	}

	public RQException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public RQException(Throwable cause) {
		super(cause);
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public String getMessage() {
		return message != null ? message : super.getMessage();
	}
}
