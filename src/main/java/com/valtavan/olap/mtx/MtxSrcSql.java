/*
 * Holds an SQL data source: database name, table, where condition and the dimension mapping table.
 * It converts this to the com.valtavan.olap.mtxg.MtxSrcSql form, converting the mapping table
 * along with it. Serialization writes a version byte and then the four fields, in a fixed order
 * that readExternal must follow.
 */
package com.valtavan.olap.mtx;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * sql类型的数据源
 * 
 *
 */
public class MtxSrcSql implements Externalizable {
	private String dbName; 	// 数据库名称
	private String table;  // 对应表名
	private String where;  // 查询条件
	/**
	 * Starts as an empty mapping table, so a new source can be converted before setMapTable is
	 * called.
	 */
	private MtxMapTable mapTable = new MtxMapTable(); //表维度映射表达式		
	private static final long serialVersionUID = 1L;
	
	/*
	 * 将本sql数据源对象转化为mtx新的数据源
	 * 
	 * */
	public com.valtavan.olap.mtxg.MtxSrcSql convert2MtxgSrc(){
		com.valtavan.olap.mtxg.MtxSrcSql mss = new com.valtavan.olap.mtxg.MtxSrcSql();
		mss.setDBName(getDBName());
		// Requires a non-null mapping table; its dimension mappings are converted, not shared.
		mss.setMapTable(getMapTable().convert2MtxgMap());
		mss.setTable(getTable());
		mss.setWhere(getWhere());		
		return mss;
	}

	/**
	 * 获取数据库名称
	 * @return String
	 */
	public String getDBName() {
		return dbName;
	}

	/**
	 * 获取表的维度映射表达式
	 * @return MtxMapTable
	 */
	public MtxMapTable getMapTable() {
		return mapTable;
	}

	public MtxSrcSql() {
	}
	
	/**获取数据对应的表名
	 * @return String
	 */
	public String getTable() {
		return table;
	}

	/**获取基本数据的where条件
	 * @return String
	 */
	public String getWhere() {
		return where;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The version byte is ignored. The field order matches writeExternal, and the stored
		// mapping table replaces the default one.
		in.readByte(); //version
		dbName = (String) in.readObject();
		table = (String) in.readObject();
		where = (String) in.readObject();	
		mapTable = (MtxMapTable) in.readObject();		
	}

	/**设置数据库名称
	 * @param dbName String
	 */
	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	/**设置维度映射表达式
	 * @param mmt MtxMapTable
	 */
	public void setMapTable(MtxMapTable mmt) {
		this.mapTable = mmt;
	}

	/**设置数据对应的表名
	 * @param table String
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**设置查询条件
	 * @param where String
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);//version
		out.writeObject(dbName);
		out.writeObject(table);
		out.writeObject(where);
		out.writeObject(mapTable);
	}
}
