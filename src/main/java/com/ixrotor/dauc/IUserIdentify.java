package com.ixrotor.dauc;

import javax.servlet.http.HttpSession;

/**
 * 当前用户的身份
 */
public interface IUserIdentify {

	/**
	 * 取会话中登录用户的身份
	 */
	Object getUserIdentity(HttpSession session);

	/**
	 * 把 getUserIdentity 取得的身份写成返回给前台的XML
	 */
	String serialize(Object identity);
}
