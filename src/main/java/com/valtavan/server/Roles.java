/*
 * Keeps Role objects with unique role ids, in insertion order. RoleRight fills it from the "roles"
 * sequence and writes it back out.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class Roles {
	private ArrayList roles = new ArrayList();
	
	public Roles() {
	}
	
	/**
	 * If a role with an equal id is already present, the new one is ignored and the existing
	 * object is kept.
	 */
	public void addRole(Role role) {
		Role curr;
		for (int i = 0; i < roles.size(); i++) {
			curr = (Role) roles.get(i);
			if (curr.getRoleId().equals(role.getRoleId())) {
				return;
			}
		}
		roles.add(role);
	}
	
	public ArrayList getRoles() {
		return roles;
	}
	
	/**
	 * Removes only the first role whose id matches, and does nothing when none does.
	 */
	public void removeRole(String roleId) {
		Role curr;
		for (int i = 0; i < roles.size(); i++) {
			curr = (Role) roles.get(i);
			if (curr.getRoleId().equals(roleId)) {
				roles.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Role does not override equals, so this removes the object only when it is the same instance
	 * as the one stored.
	 */
	public void removeRole(Role role) {
		roles.remove(role);
	}
	
	/**
	 * The replacement list is used as given, so uniqueness of ids is not checked.
	 */
	public void setRoles(ArrayList roles) {
		this.roles = roles;
	}

}
