/*
 * Implements trim(s). It scans inward from either end past whitespace and returns the substring in
 * between. Option l or r limits the scan to one side. Null passes through, and values that are not
 * strings are errors.
 */
package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 去掉串首尾的空白字符
 * trim(s)
 * 选项l：只去掉串首的空白，r：只去掉串尾的空白
 */
public class Trim extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("trim" + mm.getMessage("function.invalidParam"));
		}

		Object str = param.getLeafExpression().calculate(ctx);
		if (str == null) {
			return null;
		} else if (!(str instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("trim" + mm.getMessage("function.paramTypeError"));
		}

		String s = (String)str;
		boolean isLeft = option != null && option.indexOf('l') != -1;
		boolean isRight = option != null && option.indexOf('r') != -1;
		// With neither option, or with both, both ends are trimmed.
		if (!isLeft && !isRight) {
			isLeft = isRight = true;
		}

		// Whitespace is any character Java counts as such, so tabs, line breaks and full-width
		// spaces go as well.
		int start = 0, end = s.length();
		if (isLeft) {
			while (start < end && Character.isWhitespace(s.charAt(start))) ++start;
		}
		// The right scan stops at start, so an all-whitespace string becomes empty without the
		// indexes crossing.
		if (isRight) {
			while (end > start && Character.isWhitespace(s.charAt(end - 1))) --end;
		}
		// For "  ab " with option l, start is 2 and end stays 5, which gives "ab ".
		return s.substring(start, end);
	}
}
