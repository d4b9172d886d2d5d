/*
 * Records which role ids may use one named database; RoleRight builds these from, and writes them
 * back into, its "db" sequence.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class DBControl {
	private String dbName;
	private ArrayList roles = new ArrayList();
	
	public DBControl(String dbName) {
		this.dbName = dbName;
	}
	
	/**
	 * The duplicate check uses String equality, so adding the same id twice keeps one copy.
	 * Changes made through getRoles skip this check.
	 */
	public void addRole(String roleId) {
		if (!roles.contains(roleId)) {
			roles.add(roleId);
		}
	}

	public String getDbName() {
		return dbName;
	}

	public ArrayList getRoles() {
		return roles;
	}

}
