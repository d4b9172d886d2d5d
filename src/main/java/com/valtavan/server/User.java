/*
 * Describes a user: id, name, password and a list of role ids without duplicates.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class User {
	private String password;
	private ArrayList roles = new ArrayList();
	private String userId;
	private String userName;

	public User(String userId) {
		this.userId = userId;
	}

	/**
	 * Ids are compared with equals, so adding the same id again has no effect.
	 */
	public void addRole(String id) {
		if (!roles.contains(id)) {
			roles.add(id);
		}
	}

	public String getPassword() {
		return password;
	}

	public ArrayList getRoles() {
		return roles;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Removes the first equal id, if there is one.
	 */
	public void removeRole(String id) {
		roles.remove(id);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The replacement list is used as given and not checked for duplicates; later addRole calls
	 * check against it.
	 */
	public void setRoles(ArrayList roles) {
		this.roles = roles;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
