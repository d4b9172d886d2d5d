/*
 * Implements T.modify by calling TblInsert.change in modify mode, which requires field values and
 * does not accept a lone k.
 */
package com.valtavan.expression.function.table;

import com.valtavan.dm.Context;

/**
 * 修改序表的记录，返回序表本身
 * T.modify(k,v1:F1,v2:F2,...) 修改第k条记录；省略字段名时依次为各字段的值
 * T.modify(k:A,x1:F1,...) 从第k条记录起依次用A的各成员修改，x对A的成员计算
 */
public class TblModify extends TableFunction {
	public Object calculate(Context ctx) {
		return TblInsert.change(srcTable, param, false, "modify", ctx);
	}
}
