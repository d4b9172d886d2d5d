/*
 * Plain holder pairing a role id with its description; Roles collects these and treats the id as
 * the key.
 */
package com.valtavan.server;

public class Role {
	private String description;
	private String roleId;
	
	public String getDescription() {
		return description;
	}
	
	public String getRoleId() {
		return roleId;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

}
