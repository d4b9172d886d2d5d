/*
 * Serializable bean for one field in a table relation: whether the field is a primary key, its
 * name, a database function string and a RelationParams object.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class TableRelation implements Serializable {

	private static final long serialVersionUID = -9219096247366898224L;
	/**
	 * A boxed Boolean, so a caller can set it to null. Unboxing that value would then throw a
	 * NullPointerException.
	 */
	private Boolean isPrimaryKey = false;
	private String fieldName = "";
	private String dbFunction = "";
	private RelationParams relationParamsArray;

	public Boolean getIsPrimaryKey() {
		return isPrimaryKey;
	}

	public void setIsPrimaryKey(Boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDbFunction() {
		return dbFunction;
	}

	public void setDbFunction(String dbFunction) {
		this.dbFunction = dbFunction;
	}

	public RelationParams getRelationParamsArray() {
		return relationParamsArray;
	}

	/**
	 * Creating a RelationParams here means a new instance never returns null from
	 * getRelationParamsArray. Only the setter can replace it, null included.
	 */
	public TableRelation() {
		relationParamsArray = new RelationParams();
	}

	public void setRelationParamsArray(RelationParams relationParamsArray) {
		this.relationParamsArray = relationParamsArray;
	}
}
