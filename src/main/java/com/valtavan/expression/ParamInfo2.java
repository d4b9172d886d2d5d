/*
 * Splits a function's parameter tree into items and each item into colon-separated parts, one
 * expression array per part, indexed by item. The static split does the work for any number of
 * parts and is reused by the three-part subclass. The getters return the arrays, the identifier
 * names or the computed values, keeping null wherever a part was omitted.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.resources.EngineMessage;

/**
 * 形如(x1:y1, x2:y2, ...)的参数，每项由冒号分成两部分，省略的部分为null
 *
 */
public class ParamInfo2 {
	/**
	 * The arrays all have one slot per item; an omitted part stays null.
	 */
	protected Expression []exps1; // 各项的第一部分
	protected Expression []exps2; // 各项的第二部分

	protected ParamInfo2() {
	}

	/**
	 * 解析参数
	 * @param param 参数
	 * @param fn 函数名，用于出错信息
	 * @param isRequired1 第一部分是否不能省略
	 * @param isRequired2 第二部分是否不能省略
	 * @return ParamInfo2
	 */
	public static ParamInfo2 parse(IParam param, String fn, boolean isRequired1, boolean isRequired2) {
		// The flag array's length sets how many parts each item may have.
		Expression [][]parts = split(param, fn, new boolean[] {isRequired1, isRequired2});
		ParamInfo2 pi = new ParamInfo2();
		pi.exps1 = parts[0];
		pi.exps2 = parts[1];
		return pi;
	}

	/**
	 * 把参数拆成各项的各部分，parts[k][i]是第i项的第k部分
	 */
	static Expression[][] split(IParam param, String fn, boolean []isRequired) {
		IParam []items;
		if (param == null) {
			// A null parameter gives zero items, so required parts raise no error.
			items = new IParam[0];
		} else if (param.getType() == IParam.Comma) {
			// Each comma-separated piece is an item; an empty piece is a null sub.
			items = new IParam[param.getSubSize()];
			for (int i = 0; i < items.length; ++i) {
				items[i] = param.getSub(i);
			}
		} else if (param.isLeaf() || param.getType() == IParam.Colon) {
			// A single leaf or a single colon group counts as one item; any other top-level type,
			// such as a semicolon group, is rejected.
			items = new IParam[] {param};
		} else {
			throw invalidParam(fn);
		}

		int partCount = isRequired.length;
		Expression [][]parts = new Expression[partCount][items.length];
		for (int i = 0; i < items.length; ++i) {
			IParam item = items[i];
			// An empty item leaves all its parts null, so it passes only if no part is required.
			if (item == null) {
				// 空项的各部分都为null
			} else if (item.isLeaf()) {
				// A bare expression fills only the first part: "x" gives x and null.
				parts[0][i] = item.getLeafExpression();
			} else if (item.getSubSize() <= partCount) {
				for (int k = 0, size = item.getSubSize(); k < size; ++k) {
					IParam sub = item.getSub(k);
					// An empty part such as the one after "a:" stays null.
					if (sub != null) parts[k][i] = sub.getLeafExpression();
				}
			} else {
				throw invalidParam(fn);
			}

			for (int k = 0; k < partCount; ++k) {
				// The required check runs per item after all its parts are filled, so any missing
				// required part throws.
				if (isRequired[k] && parts[k][i] == null) throw invalidParam(fn);
			}
		}
		return parts;
	}

	/**
	 * The exception is returned rather than thrown so callers can write "throw invalidParam(fn)"
	 * and the compiler sees the branch end.
	 */
	private static RQException invalidParam(String fn) {
		MessageManager mm = EngineMessage.get();
		return new RQException(fn + mm.getMessage("function.invalidParam"));
	}

	static String[] getStrs(Expression []exps) {
		String []strs = new String[exps.length];
		for (int i = 0; i < exps.length; ++i) {
			// Null entries stay null, keeping positions aligned with the items.
			if (exps[i] != null) strs[i] = exps[i].getIdentifierName();
		}
		return strs;
	}

	static Object[] getValues(Expression []exps, Context ctx) {
		Object []values = new Object[exps.length];
		for (int i = 0; i < exps.length; ++i) {
			// Parts are computed in item order; an omitted part yields null.
			if (exps[i] != null) values[i] = exps[i].calculate(ctx);
		}
		return values;
	}

	/**
	 * 取各项第一部分的表达式
	 */
	public Expression[] getExpressions1() {
		return exps1;
	}

	/**
	 * 取各项第二部分的表达式
	 */
	public Expression[] getExpressions2() {
		return exps2;
	}

	/**
	 * 取各项第一部分的串，如字段名
	 */
	public String[] getExpressionStrs1() {
		return getStrs(exps1);
	}

	/**
	 * 取各项第二部分的串，如字段名
	 */
	public String[] getExpressionStrs2() {
		return getStrs(exps2);
	}

	/**
	 * 计算各项的第一部分
	 */
	public Object[] getValues1(Context ctx) {
		return getValues(exps1, ctx);
	}

	/**
	 * 计算各项的第二部分
	 */
	public Object[] getValues2(Context ctx) {
		return getValues(exps2, ctx);
	}
}
