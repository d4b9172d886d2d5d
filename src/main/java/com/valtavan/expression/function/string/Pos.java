/*
 * Implements pos(s,sub[,begin]). It searches forward with indexOf, or backward with lastIndexOf
 * under option z, and returns a 1-based position or null. The start defaults to the first
 * character going forward and to the last character going backward, and an explicit begin replaces
 * that default.
 */
package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 查找子串在母串中的位置，从1开始，找不到时返回null
 * pos(s,sub)
 * pos(s,sub,begin) 从第begin个字符起查找
 * 选项z：从后往前查找
 */
public class Pos extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size < 2 || size > 3 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pos" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object sub = leafList.get(1).calculate(ctx);
		// A null string or substring gives null, which is the same value as not found.
		if (str == null || sub == null) {
			return null;
		} else if (!(str instanceof String) || !(sub instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pos" + mm.getMessage("function.paramTypeError"));
		}

		String s = (String)str;
		boolean isBack = option != null && option.indexOf('z') != -1;
		// For a backward search begin defaults to s.length(), so lastIndexOf starts at the last
		// index and any match in s can be found.
		int begin = isBack ? s.length() : 1;
		if (size == 3 && leafList.get(2) != null) {
			Object b = leafList.get(2).calculate(ctx);
			if (!(b instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("pos" + mm.getMessage("function.paramTypeError"));
			}
			// A fractional begin is truncated by intValue, and an empty third slot keeps the
			// default.
			begin = ((Number)b).intValue();
		}

		// begin counts from 1 like the result. Going forward a begin below 1 starts at the first
		// character; going backward a match may start at begin at the latest.
		int index = isBack ? s.lastIndexOf((String)sub, begin - 1) : s.indexOf((String)sub, Math.max(begin, 1) - 1);
		// For example, pos("abcabc","bc") finds index 1 and returns 2. With option z it finds
		// index 4 and returns 5. pos("abcabc","bc",3) searches from index 2 and returns 5.
		return index < 0 ? null : new Integer(index + 1);
	}
}
