/*
 * Makes the request handled on the current thread reachable from static code. doFilter binds the
 * request to a ThreadLocal before passing it down the chain and removes it afterwards. getUserId
 * reads the logged-in user from that request's session.
 */
package com.ixrotor.schedule.utils;

import com.ixbeto.mis2.access.UserInfo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 当前请求工具。作为过滤器（web.xml 映射 /*）把每个请求绑定到处理它的线程上，
 * 请求结束后解除绑定。
 */
public class RequestUtil implements Filter {

	/**
	 * One slot per thread; container threads are reused across requests, so the entry has to be
	 * cleared after each one.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	/**
	 * 取当前线程正在处理的请求，不在请求中时为null
	 */
	public static HttpServletRequest getRequest() {
		return currentRequest.get();
	}

	/**
	 * 取当前登录用户的标识（会话属性 sys_UserInfo），没有请求、会话或登录用户时为null
	 */
	public static String getUserId() {
		HttpServletRequest request = getRequest();
		if (request == null) {
			return null;
		}
		// getSession(false) avoids creating a session just to look up the user.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		UserInfo userInfo = (UserInfo) session.getAttribute("sys_UserInfo");
		return userInfo == null ? null : userInfo.getUserId();
	}

	// 容器（Servlet 3.1）要求过滤器实现 init 和 destroy；本过滤器没有设置，也不持有资源
	public void init(FilterConfig filterConfig) {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		currentRequest.set((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		} finally {
			// Removal runs in finally, so a thrown exception cannot leave a stale request on a
			// pooled thread for the next request it serves.
			currentRequest.remove();
		}
	}
}
