/*
 * Serializable wrapper around an array of RParam entries. The array starts empty rather than null,
 * and the setter stores the caller's array itself.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class RelationParams implements Serializable {
	private static final long serialVersionUID = -4637313304316920581L;

	private RParam[] paramArray = new RParam[0];

	public RParam[] getParamArray() {
		return paramArray;
	}

	public void setParamArray(RParam[] paramArray) {
		this.paramArray = paramArray;
	}
}
