/*
 * Thin adapter: getManager wraps a new com.valtavan.common.MessageManager for the bundle and
 * locale. Each getMessage overload passes its key and zero, one or two arguments straight to it.
 */
package com.ixbeto.base4.resources;

import java.util.Locale;

/**
 * 报表引擎资源包的取值，交给引擎公共的资源管理；取不到的键返回键本身
 */
public class MessageManager {
	private final com.valtavan.common.MessageManager mm;

	private MessageManager(com.valtavan.common.MessageManager mm) {
		this.mm = mm;
	}

	public static MessageManager getManager(String baseName, Locale locale) {
		return new MessageManager(com.valtavan.common.MessageManager.getManager(baseName, locale));
	}

	public String getMessage(String key) {
		return mm.getMessage(key);
	}

	public String getMessage(String key, Object arg0) {
		return mm.getMessage(key, arg0);
	}

	public String getMessage(String key, Object arg0, Object arg1) {
		return mm.getMessage(key, arg0, arg1);
	}
}
