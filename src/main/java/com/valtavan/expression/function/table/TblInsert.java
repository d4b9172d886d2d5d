/*
 * Implements T.insert and, through the shared static change, T.modify. change splits the parameter
 * into a position (k or k:A) and an optional list of values with field names, then calls one of
 * the table's insert or modify overloads. A lone k inserts an empty record. Plain values insert or
 * modify one record, and k:A evaluates the value expressions once for each member of A. The table
 * is changed in place and returned, so calls can be chained.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

/**
 * 在序表中插入记录，返回序表本身
 * T.insert(k) 在第k个位置插入一条空记录，k为0时追加到最后
 * T.insert(k,v1:F1,v2:F2,...) 插入一条记录，字段Fi的值为vi；省略字段名时依次为各字段的值
 * T.insert(k:A,x1:F1,...) 为A的每个成员插入一条记录，x对A的成员计算
 */
public class TblInsert extends TableFunction {
	/**
	 * Insert mode; the name passed is used only to prefix error messages.
	 */
	public Object calculate(Context ctx) {
		return change(srcTable, param, true, "insert", ctx);
	}

	/**
	 * 按参数插入或修改记录，insert和modify共用
	 * @param table 序表
	 * @param param 参数：位置k或k:A，后面是字段值
	 * @param isInsert true插入，false修改
	 * @param fn 函数名，用于出错信息
	 * @param ctx 计算上下文
	 * @return 序表本身
	 */
	static Table change(Table table, IParam param, boolean isInsert, String fn, Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.missingParam"));
		}

		IParam first = param;
		IParam rest = null;
		// For insert(k,v1:F1) the comma list splits into first=k and rest=the value part; a single
		// parameter leaves rest null.
		if (param.getType() == IParam.Comma) {
			first = param.getSub(0);
			int size = param.getSubSize();
			rest = param.create(1, size);
		}

		Expression posExp, srcExp = null;
		// k alone is a leaf; k:A must be a colon with exactly two non-null sides, and A is kept
		// unevaluated until the values have been checked.
		if (first != null && first.isLeaf()) {
			posExp = first.getLeafExpression();
		} else if (first != null && first.getType() == IParam.Colon && first.getSubSize() == 2 &&
				first.getSub(0) != null && first.getSub(1) != null) {
			posExp = first.getSub(0).getLeafExpression();
			srcExp = first.getSub(1).getLeafExpression();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		}

		Object pos = posExp.calculate(ctx);
		if (!(pos instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}
		// A fractional position is truncated by intValue, so 2.7 becomes 2.
		int k = ((Number)pos).intValue();

		if (rest == null) {
			// Only insert(k) stands alone; the other forms need their field values.
			if (!isInsert || srcExp != null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.missingParam"));
			}
			table.insert(k);
			return table;
		}

		// getExpressions1 gives the value expressions and getExpressionStrs2 the field names after
		// the colons, with null where a value has no name.
		ParamInfo2 pi = ParamInfo2.parse(rest, fn, true, false);
		Expression []exps = pi.getExpressions1();
		String []names = pi.getExpressionStrs2();
		int named = 0;
		for (String name : names) {
			if (name != null) ++named;
		}

		// Either every value is named or none is; unnamed values go to the fields in order.
		if (named == 0) {
			names = null;
		} else if (named != names.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		}

		if (srcExp == null) {
			Object []values = pi.getValues1(ctx);
			if (isInsert) {
				table.insert(k, values, names);
			} else {
				table.modify(k, values, names);
			}
			return table;
		}

		Object src = srcExp.calculate(ctx);
		if (!(src instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}

		// Unnamed values in the A form are bound to the leading normal fields: with fields
		// id,name,amt and two values the names become id,name, while three fields and four values
		// throw.
		if (names == null) {
			String []fields = table.dataStruct().getNormalFieldNames();
			if (exps.length > fields.length) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.invalidParam"));
			}
			names = new String[exps.length];
			System.arraycopy(fields, 0, names, 0, exps.length);
		}

		if (isInsert) {
			table.insert(k, (Sequence)src, exps, null, names, ctx);
		} else {
			table.modify(k, (Sequence)src, exps, null, names, ctx);
		}
		return table;
	}
}
