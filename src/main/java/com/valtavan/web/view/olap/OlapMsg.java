/*
 * Looks up localized messages for the cross-analysis pages in one resource bundle.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.MessageManager;

import javax.servlet.http.HttpServletRequest;

/**
 * 交叉分析页面的提示信息，按请求的语言取
 */
public class OlapMsg {
	private static final String BUNDLE = "com.valtavan.web.view.olap.resources.olap";

	private OlapMsg() {
	}

	public static String getMessage(HttpServletRequest request, String key) {
		// A null request falls back to the bundle's default locale; otherwise the request's locale
		// is used.
		MessageManager mm = request == null ? MessageManager.getManager(BUNDLE)
				: MessageManager.getManager(BUNDLE, request.getLocale());
		return mm.getMessage(key);
	}
}
