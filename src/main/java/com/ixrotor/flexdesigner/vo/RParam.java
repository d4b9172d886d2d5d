/*
 * Serializable pair of a parameter name and an integer type that starts as an empty name and type
 * 0, so neither getter returns null before a setter runs.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class RParam implements Serializable {
	private static final long serialVersionUID = 4423615098295901917L;

	private String name = "";
	private int type = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
