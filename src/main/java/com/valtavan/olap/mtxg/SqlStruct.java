/*
 * Passes the SQL list and the parameter array unchanged to the superclass constructor.
 */
package com.valtavan.olap.mtxg;

import java.util.LinkedList;

/**
 * 要执行的SQL及其参数，与旧格式的SqlStruct相同，PlusMatrixThread按它取数
 */
public class SqlStruct extends com.valtavan.olap.mtx.SqlStruct {
	public SqlStruct(LinkedList sqls, Object[] params) {
		super(sqls, params);
	}
}
