/*
 * Implements replace(s,a,b). It scans s from left to right for literal occurrences of a and copies
 * the text between them, with b in their place, or replaces only the first occurrence under option
 * 1. A null s returns null. a must be a string, and b may be a string, null or an empty slot.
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
 * 把串中的子串a替换成b
 * replace(s,a,b)
 * 选项1：只替换第一个
 */
public class ReplaceString extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		// Exactly three slots are needed. The first two may not be empty, but the third may be, as
		// in replace(s,"x",).
		if (leafList.size() != 3 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("replace" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object a = leafList.get(1).calculate(ctx);
		// An empty third part, or a null value, removes the found text.
		Object b = leafList.get(2) == null ? null : leafList.get(2).calculate(ctx);
		if (str == null) {
			return null;
		} else if (!(str instanceof String) || !(a instanceof String) || (b != null && !(b instanceof String))) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("replace" + mm.getMessage("function.paramTypeError"));
		}

		String s = (String)str;
		String target = (String)a;
		String replacement = b == null ? "" : (String)b;
		// The texts are taken literally, not as regular expressions. An empty target leaves the
		// string unchanged.
		if (target.length() == 0) {
			return s;
		}

		boolean isFirst = option != null && option.indexOf('1') != -1;
		StringBuffer sb = new StringBuffer(s.length());
		int from = 0;
		// The search resumes after the end of each match, so matches never overlap and the
		// inserted text is never rescanned: replace("aaa","aa","b") gives "ba".
		for (int i = s.indexOf(target); i >= 0; i = s.indexOf(target, from)) {
			sb.append(s, from, i).append(replacement);
			from = i + target.length();
			if (isFirst) break;
		}
		// Copies the tail after the last match, or the whole string when nothing was found.
		sb.append(s, from, s.length());
		return sb.toString();
	}
}
