package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 从串的第start个字符起取len个字符，省略len时取到串尾
 * mid(s,start)
 * mid(s,start,len)
 */
public class Mid extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size < 2 || size > 3 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("mid" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object start = leafList.get(1).calculate(ctx);
		Object len = null;
		if (size == 3 && leafList.get(2) != null) {
			len = leafList.get(2).calculate(ctx);
			if (!(len instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("mid" + mm.getMessage("function.paramTypeError"));
			}
		}

		if (str == null) {
			return null;
		} else if (!(str instanceof String) || !(start instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("mid" + mm.getMessage("function.paramTypeError"));
		}

		// Positions count from 1, and a start before the first character or a negative length
		// is an error rather than being clipped.
		String s = (String)str;
		int begin = ((Number)start).intValue();
		int count = len == null ? s.length() : ((Number)len).intValue();
		if (begin < 1 || count < 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("mid" + mm.getMessage("function.invalidParam"));
		}

		// A start past the end gives an empty string, and a length running past the end stops
		// there: mid("abcd",3,10) is "cd".
		if (begin > s.length()) {
			return "";
		}
		int end = (int)Math.min((long)begin - 1 + count, s.length());
		return s.substring(begin - 1, end);
	}
}
