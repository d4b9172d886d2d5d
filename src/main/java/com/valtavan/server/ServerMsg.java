/*
 * Returns server message text with zero to three arguments. The text comes from a manager for the
 * locale of an HTTP request, or from the default manager when the request is null. Each call
 * reloads one of two shared static managers before reading from it.
 */
package com.valtavan.server;

import com.valtavan.common.MessageManager;

import javax.servlet.http.HttpServletRequest;

public class ServerMsg {
	private static MessageManager manager = null;
	private static MessageManager requestManager = null;

	/**
	 * Overwrites the shared requestManager with a manager for this request's locale, so its value
	 * depends on the last request served.
	 */
	private static synchronized void loadRequestManager(HttpServletRequest request) {
		requestManager = MessageManager.getManager("com.valtavan.web.view.resources.server", request.getLocale());
	}
	
	private static synchronized void loadManager() {
		manager = MessageManager.getManager("com.valtavan.web.view.resources.server");
	}

	static public String getMessage(HttpServletRequest request, String key, Object arg0, Object arg1, Object arg2) {
		if (request == null) {
			return getMessage(key, arg0, arg1, arg2);
		} else {
			// Loading and reading happen under one class lock. Without it, another thread could
			// switch requestManager to a different locale between those two steps, and this caller
			// would get text in the wrong language.
			synchronized (ServerMsg.class) {
				loadRequestManager(request);
				return requestManager.getMessage(key, arg0, arg1, arg2);
			}
		}
	}

	static public String getMessage(HttpServletRequest request, String key, Object arg0, Object arg1) {
		if (request == null) {
			return getMessage(key, arg0, arg1);
		} else {
			synchronized (ServerMsg.class) {
				loadRequestManager(request);
				return requestManager.getMessage(key, arg0, arg1);
			}
		}
	}

	static public String getMessage(HttpServletRequest request, String key, Object arg0) {
		if (request == null) {
			return getMessage(key, arg0);
		} else {
			synchronized (ServerMsg.class) {
				loadRequestManager(request);
				return requestManager.getMessage(key, arg0);
			}
		}
	}

	/**
	 * Lookup with no arguments. A null request falls back to the default-locale manager.
	 */
	static public String getMessage(HttpServletRequest request, String key) {
		if (request == null) {
			return getMessage(key);
		} else {
			synchronized (ServerMsg.class) {
				loadRequestManager(request);
				return requestManager.getMessage(key);
			}
		}
	}

	/**
	 * Reloads the default manager under the class lock. The lookup itself runs outside that lock.
	 */
	static public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
		loadManager();
		return manager.getMessage(key, arg0, arg1, arg2);
	}
	
	static public String getMessage(String key, Object arg0, Object arg1) {
		loadManager();
		return manager.getMessage(key, arg0, arg1);
	}
	
	static public String getMessage(String key, Object arg0) {
		loadManager();
		return manager.getMessage(key, arg0);
	}
	
	static public String getMessage(String key) {
		loadManager();
		return manager.getMessage(key);
	}

}
