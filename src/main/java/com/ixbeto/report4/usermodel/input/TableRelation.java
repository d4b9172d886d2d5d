/*
 * Describes how one table column is updated: the column name, a database function, whether the
 * column is part of the primary key, and a RelationParams set, stored without checks.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 表的一个字段的更新关系
 */
public class TableRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String dbFunction;
	private boolean primaryKey;
	/**
	 * Null until set and held by reference, so one RelationParams may be shared by several
	 * relations.
	 */
	private RelationParams relationParams;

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

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public RelationParams getRelationParams() {
		return relationParams;
	}

	public void setRelationParams(RelationParams relationParams) {
		this.relationParams = relationParams;
	}
}
