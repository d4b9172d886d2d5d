/*
 * Names a data source, a procedure expression and the parameters passed with it, for updates done
 * through a stored procedure; the three fields are stored as given.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 通过存储过程更新的关系
 */
public class ProcRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dataSourceName;
	private String procExp;
	/**
	 * Null until set; the RelationParams object is held by reference, so it is shared with the
	 * caller.
	 */
	private RelationParams relationParams;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getProcExp() {
		return procExp;
	}

	public void setProcExp(String procExp) {
		this.procExp = procExp;
	}

	public RelationParams getRelationParams() {
		return relationParams;
	}

	public void setRelationParams(RelationParams relationParams) {
		this.relationParams = relationParams;
	}
}
