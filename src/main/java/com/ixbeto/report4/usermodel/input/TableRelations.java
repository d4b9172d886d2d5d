/*
 * Groups the update settings for one database table: data source, schema, table name, an
 * updateUnmodified flag and an ordered list of TableRelation entries built with addRelation.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 更新到数据库表的关系
 */
public class TableRelations implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dataSourceName;
	private String schema;
	private String tableName;
	private boolean updateUnmodified;
	/**
	 * Starts empty, so getRelations never returns null; addRelation accepts null and duplicates,
	 * and the returned list is this live one.
	 */
	private ArrayList<TableRelation> relations = new ArrayList<TableRelation>();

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

	public boolean isUpdateUnmodified() {
		return updateUnmodified;
	}

	public void setUpdateUnmodified(boolean updateUnmodified) {
		this.updateUnmodified = updateUnmodified;
	}

	public void addRelation(TableRelation relation) {
		relations.add(relation);
	}

	/** 各字段的更新关系，按加入顺序 */
	public ArrayList<TableRelation> getRelations() {
		return relations;
	}
}
