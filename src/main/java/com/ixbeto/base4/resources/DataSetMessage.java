/*
 * Static factory only: each call builds a new MessageManager for the dataSetMessage bundle, using
 * the given locale or the JVM default.
 */
package com.ixbeto.base4.resources;

import java.util.Locale;

/**
 * 数据集与输出信息资源dataSetMessage
 */
public class DataSetMessage {
	private DataSetMessage() {
	}

	public static MessageManager get(Locale lcl) {
		return MessageManager.getManager("com.ixbeto.base4.resources.dataSetMessage", lcl);
	}

	public static MessageManager get() {
		return get(Locale.getDefault());
	}
}
