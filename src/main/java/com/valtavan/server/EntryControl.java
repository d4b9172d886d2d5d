/*
 * Records the role ids allowed on one entry, identified by a short type code and a name.
 * FileControl finds an entry by that type-and-name pair.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class EntryControl {
	private String name;
	private ArrayList roles = new ArrayList();
	private short type;
	
	/**
	 * Each id is kept once. The list returned by getRoles is the live list, so changes made
	 * through it skip this check.
	 */
	public void addRole(String roleId) {
		if (!roles.contains(roleId)) {
			roles.add(roleId);
		}
	}
	
	public String getName() {
		return name;
	}

	public ArrayList getRoles() {
		return roles;
	}

	public short getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(short type) {
		this.type = type;
	}

}
