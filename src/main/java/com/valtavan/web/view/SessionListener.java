/*
 * Keeps a set of live sessions in a ServletContext attribute, adding each session when it is
 * created and removing it when it is destroyed.
 */
package com.valtavan.web.view;

import java.util.HashSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 维护应用中现存会话的集合（应用属性_SESSION_LIST_），
 * 清理中间矩阵缓存时据此判断哪些会话已经失效
 */
public class SessionListener implements HttpSessionListener {
	public static final String SESSION_LIST = "_SESSION_LIST_";

	private static HashSet sessions(ServletContext application) {
		// Locking the context makes concurrent first calls share one lazily created set instead of
		// each storing its own.
		synchronized (application) {
			HashSet set = (HashSet) application.getAttribute(SESSION_LIST);
			if (set == null) {
				set = new HashSet();
				application.setAttribute(SESSION_LIST, set);
			}
			return set;
		}
	}

	public void sessionCreated(HttpSessionEvent se) {
		HashSet set = sessions(se.getSession().getServletContext());
		// HashSet is not synchronized, so each change locks the set itself.
		synchronized (set) {
			set.add(se.getSession());
		}
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		HashSet set = sessions(se.getSession().getServletContext());
		synchronized (set) {
			set.remove(se.getSession());
		}
	}
}
