/*
 * Holds a set of role ids kept in insertion order. RoleRight stores a ValueControl's roles as a
 * list of these and writes each one as an inner Sequence.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class RoleSet {
	private ArrayList roles = new ArrayList();
	
	public RoleSet() {
	}
	
	public void addRole(String roleId) {
		if (!roles.contains(roleId)) {
			roles.add(roleId);
		}
	}
	
	public ArrayList getRoles() {
		return roles;
	}
	
	public void removeRole(String roleId) {
		roles.remove(roleId);
	}

}
