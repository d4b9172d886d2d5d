/*
 * Serializable bean naming a table by data source, schema and table name. It carries two flags and
 * an array of TableRelation entries, one per field.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;

public class TableRelations implements Serializable {
	private static final long serialVersionUID = 3192786899959802884L;
	/**
	 * Both flags are boxed Booleans. They default to false and true respectively, but a setter can
	 * make either one null.
	 */
	private Boolean modifyFlag = false;
	private String dataSourceName = "";
	private String schema = "";
	private String tableName = "";
	/**
	 * Defaults to true, unlike modifyFlag.
	 */
	private Boolean updateUnmodified = true;
	/**
	 * Starts as an empty array so callers can loop over it without a null check. The setter stores
	 * the caller's array as given, without copying it.
	 */
	private TableRelation[] relationArray = new TableRelation[0];

	public Boolean getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(Boolean modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Boolean getUpdateUnmodified() {
		return updateUnmodified;
	}

	public void setUpdateUnmodified(Boolean updateUnmodified) {
		this.updateUnmodified = updateUnmodified;
	}

	public TableRelation[] getRelationArray() {
		return relationArray;
	}

	public void setRelationArray(TableRelation[] relationArray) {
		this.relationArray = relationArray;
	}
}
