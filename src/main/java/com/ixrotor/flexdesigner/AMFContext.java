/*
 * Gives designer remote calls the HTTP request they belong to. It uses the Flex messaging request
 * when one is bound, and otherwise the request that RequestUtil keeps for the current thread.
 */
package com.ixrotor.flexdesigner;

import com.ixrotor.schedule.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import flex.messaging.FlexContext;

/**
 * 设计器远程调用（AMF）的环境：取发出当前调用的HTTP请求。
 * 不在AMF调用中时（如由servlet调用）取请求过滤器绑定在当前线程上的请求。
 */
public class AMFContext {

	private final HttpServletRequest request;

	private AMFContext(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 取当前线程的调用环境
	 */
	public static AMFContext getCurrentContext() {
		HttpServletRequest request = FlexContext.getHttpRequest();
		// The Flex request takes precedence. The fallback can also be null, in which case
		// getRequest returns null.
		return new AMFContext(request != null ? request : RequestUtil.getRequest());
	}

	/**
	 * 取当前调用的HTTP请求，不在请求中时为null
	 */
	public HttpServletRequest getRequest() {
		return request;
	}
}
