/*
 * Looks up a member of the source sequence by key, with keyValue building one key value from the
 * arguments and pfindByKey returning a position. The b option asks for a binary search.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 按主键查找成员，找不到时返回null；记录的键为其主键值，其它成员的键为成员本身
 * A.find(k)
 * A.find(k1,k2,...) 多字段主键
 * 选项b：成员已按主键升序排列，用二分法查找
 */
public class SerFind extends SeriesFunction {
	public Object calculate(Context ctx) {
		Object key = keyValue("find", param, ctx);
		boolean isSorted = option != null && option.indexOf('b') != -1;
		// A position of 0 or less means no member matched.
		int pos = srcSeries.pfindByKey(key, isSorted);
		return pos > 0 ? srcSeries.get(pos) : null;
	}

	/**
	 * 计算主键值，多个参数组成序列，find和lookup共用
	 */
	static Object keyValue(String fn, IParam param, Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		// One argument gives its value as the key; several are collected in order into a sequence,
		// so find(1,"a") searches for [1,"a"]. A null key value is passed on, not rejected.
		if (size == 0 || leafList.contains(null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		} else if (size == 1) {
			return leafList.get(0).calculate(ctx);
		}

		Sequence key = new Sequence(size);
		for (Expression exp : leafList) {
			key.add(exp.calculate(ctx));
		}
		return key;
	}
}
