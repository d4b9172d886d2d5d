/*
 * Static factory only: each call builds a new MessageManager for the engineMessage bundle, using
 * the given locale or the JVM default.
 */
package com.ixbeto.base4.resources;

import java.util.Locale;

/**
 * 引擎信息资源engineMessage
 */
public class EngineMessage {
	private EngineMessage() {
	}

	public static MessageManager get(Locale lcl) {
		return MessageManager.getManager("com.ixbeto.base4.resources.engineMessage", lcl);
	}

	public static MessageManager get() {
		return get(Locale.getDefault());
	}
}
