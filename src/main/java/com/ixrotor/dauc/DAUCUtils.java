/*
 * Returns a new SessionUserIdentify on each call, typed as Object.
 */
package com.ixrotor.dauc;

/**
 * 用户身份识别的工具
 */
public class DAUCUtils {

	/**
	 * 取识别当前用户身份的对象（IUserIdentify）
	 */
	public static Object getMatcherClassInstance() {
		return new SessionUserIdentify();
	}
}
