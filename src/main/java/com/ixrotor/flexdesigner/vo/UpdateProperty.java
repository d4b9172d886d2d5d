/*
 * Serializable bean for one update setting: a relation object, a name, an int model and an update
 * cell string.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class UpdateProperty implements Serializable{
	private static final long serialVersionUID = 3295560937701110254L;
	/**
	 * Starts as a bare Object rather than null, so getRelation is non-null until a caller sets
	 * something else. Serializing requires whatever is stored here to be serializable.
	 */
	private Object relation = new Object();
	private String name = "";
	/**
	 * model starts at 1. No range is enforced; the setter accepts any int.
	 */
	private int model = 1;
	private String updateCell = "";
	
	public Object getRelation() {
		return relation;
	}
	public void setRelation(Object relation) {
		this.relation = relation;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getModel() {
		return model;
	}
	public void setModel(int model) {
		this.model = model;
	}
	public String getUpdateCell() {
		return updateCell;
	}
	public void setUpdateCell(String updateCell) {
		this.updateCell = updateCell;
	}
}
