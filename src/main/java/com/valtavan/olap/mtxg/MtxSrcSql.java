/*
 * Describes where a database matrix gets its rows: a data source name, a table name, a condition
 * string and the table-to-matrix mapping. The mapping starts as an empty MtxMapTable, so
 * getMapTable returns an object until setMapTable or deserialization replaces it.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 数据库矩阵的数据源：数据库、表、条件及表到矩阵的映射
 */
public class MtxSrcSql implements Externalizable {
	private String dbName; // 数据库名称
	private String table; // 表名
	private String where; // 查询条件
	private MtxMapTable mapTable = new MtxMapTable(); // 表到矩阵的映射
	private static final long serialVersionUID = 1L;

	public MtxSrcSql() {
	}

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public MtxMapTable getMapTable() {
		return mapTable;
	}

	public void setMapTable(MtxMapTable mapTable) {
		this.mapTable = mapTable;
	}

	/**
	 * Reads the ignored version byte, then the four fields in the order writeExternal wrote them;
	 * swapping any two would cast the wrong object.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		dbName = (String) in.readObject();
		table = (String) in.readObject();
		where = (String) in.readObject();
		mapTable = (MtxMapTable) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dbName);
		out.writeObject(table);
		out.writeObject(where);
		out.writeObject(mapTable);
	}
}
