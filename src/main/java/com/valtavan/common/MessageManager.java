/*
 * Caches one wrapper per resource base name and locale in a static map. Any message the bundle
 * lacks is returned as the key itself. The argument forms fill the {0}, {1} and {2} placeholders
 * with MessageFormat.
 */
package com.valtavan.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 资源包的包装；按资源名和区域缓存，取不到的键返回键本身
 */
public class MessageManager {
	private static final HashMap<String, MessageManager> managers = new HashMap<String, MessageManager>();
	private final ResourceBundle bundle;

	private MessageManager(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/** 取缺省区域的资源；资源不存在时抛出MissingResourceException */
	public static MessageManager getManager(String baseName) {
		return getManager(baseName, Locale.getDefault());
	}

	public static synchronized MessageManager getManager(String baseName, Locale locale) {
		if (locale == null) locale = Locale.getDefault();
		// The key joins name and locale, for example "msg_zh_CN". A null locale was already
		// replaced by the default, so it shares the default's entry.
		String key = baseName + '_' + locale;
		MessageManager mm = managers.get(key);
		if (mm == null) {
			// A missing bundle throws here before anything is cached, so a later call tries
			// loading again.
			mm = new MessageManager(ResourceBundle.getBundle(baseName, locale));
			managers.put(key, mm);
		}
		return mm;
	}

	public String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public String getMessage(String key, Object arg0) {
		return format(key, new Object[] { arg0 });
	}

	public String getMessage(String key, Object arg0, Object arg1) {
		return format(key, new Object[] { arg0, arg1 });
	}

	public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
		return format(key, new Object[] { arg0, arg1, arg2 });
	}

	private String format(String key, Object[] args) {
		// When the key is missing, the key text itself becomes the pattern.
		return MessageFormat.format(getMessage(key), args);
	}
}
