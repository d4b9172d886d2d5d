/*
 * Holds an update setting as a mode code, a name and a relation object.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 填报数据的更新设置：方式及对应的表、存储过程或自定义更新关系
 */
public class UpdateProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte mode;
	private String name;
	/**
	 * Stored as Object with no check against mode, so getRelation returns whatever was set and
	 * callers must cast it.
	 */
	private Object relation;

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getRelation() {
		return relation;
	}

	public void setRelation(Object relation) {
		this.relation = relation;
	}
}
