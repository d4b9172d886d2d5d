/*
 * Plain mutable holder for one named property: seven string fields, each reached through a getter
 * and setter that store or return the reference unchanged, with no defaults, validation or derived
 * values.
 */
package com.ixrotor.flexdesigner.vo;

public class PropertyVO {
	/**
	 * Every field starts null, since no constructor or initializer assigns one, so reading an
	 * unset property returns null.
	 */
	private String name;
	private String value;
	private String type;
	private String state;
	private String disType;
	private String disReferDataSet;
	private String disDefine;

	public String getDisType() {
		return disType;
	}

	public void setDisType(String disType) {
		this.disType = disType;
	}

	public String getDisReferDataSet() {
		return disReferDataSet;
	}

	public void setDisReferDataSet(String disReferDataSet) {
		this.disReferDataSet = disReferDataSet;
	}

	public String getDisDefine() {
		return disDefine;
	}

	public void setDisDefine(String disDefine) {
		this.disDefine = disDefine;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
