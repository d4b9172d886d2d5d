/*
 * Holds only the login id, set in the constructor with no setter; ResourceService and
 * DefaultResourceService read it from the session.
 */
package com.ixbeto.mis2.access;

import java.io.Serializable;

/**
 * 登录用户信息，登录后存放在会话属性 sys_UserInfo 中
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	public UserInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
