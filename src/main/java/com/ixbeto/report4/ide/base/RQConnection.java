/*
 * Reads column metadata for one table from a data source, opening a new JDBC connection for each
 * call and closing it before returning. listColumnNames is listColumnInfo with the column fixed to
 * 4 of DatabaseMetaData.getColumns.
 */
package com.ixbeto.report4.ide.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 查看数据源中的数据库结构，每次查看时连接数据库，看完即关闭
 */
public class RQConnection {
	/**
	 * Supplies a fresh connection for each listing; no connection is held between calls.
	 */
	private final DataSource ds;

	RQConnection(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * 列出表的字段名
	 * @param schema 模式名，为null时不限
	 */
	public Vector listColumnNames(String tableName, String schema) throws Exception {
		return listColumnInfo(tableName, 4, schema);
	}

	/**
	 * 列出表的各字段的一项信息
	 * @param infoIndex 信息在DatabaseMetaData.getColumns结果中的列号，如4为字段名，5为java.sql.Types类型
	 * @param schema 模式名，为null时不限
	 * @return 按字段顺序的信息串
	 */
	public Vector listColumnInfo(String tableName, int infoIndex, String schema) throws Exception {
		Vector v = new Vector();
		// Try-with-resources closes the result set and then the connection, even when getColumns
		// or a read throws; the exception still reaches the caller. A null catalog does not narrow
		// the search, and "%" matches every column. In JDBC the table name is itself a pattern, so
		// "_" or "%" in it act as wildcards.
		try (Connection con = ds.getConnection();
				ResultSet rs = con.getMetaData().getColumns(null, schema, tableName, "%")) {
			while (rs.next()) {
				// getString is used for every index, so numeric information such as column 5 comes
				// back as text.
				v.add(rs.getString(infoIndex));
			}
		}
		return v;
	}
}
