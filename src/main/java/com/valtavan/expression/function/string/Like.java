package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

/**
 * 判断串是否匹配通配符格式：*匹配任意个字符，?匹配一个字符，\*、\?和\\匹配字符本身
 * like(s,pattern)，如like(name,"*张*")
 * 选项c：不区分大小写
 */
public class Like extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() != 2 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("like" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object pattern = leafList.get(1).calculate(ctx);
		if (!(pattern instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("like" + mm.getMessage("function.paramTypeError"));
		}

		// A null value matches nothing, so a filter like(f,"*x*") skips empty fields. Other values
		// are matched by their display string, so a number field can be searched too.
		if (str == null) {
			return Boolean.FALSE;
		}

		String s = Variant.toString(str);
		String p = (String)pattern;
		if (option != null && option.indexOf('c') != -1) {
			s = s.toLowerCase();
			p = p.toLowerCase();
		}
		return Boolean.valueOf(match(s, 0, p, 0));
	}

	/**
	 * 从s的第si个字符和p的第pi个字符起是否匹配
	 */
	private static boolean match(String s, int si, String p, int pi) {
		int slen = s.length(), plen = p.length();
		while (pi < plen) {
			char c = p.charAt(pi);
			if (c == '*') {
				// Runs of '*' act as one; the rest of the pattern is then tried at every position.
				while (pi < plen && p.charAt(pi) == '*') ++pi;
				if (pi == plen) return true;
				for (int i = si; i <= slen; ++i) {
					if (match(s, i, p, pi)) return true;
				}
				return false;
			}

			if (si == slen) return false;
			if (c == '\\' && pi + 1 < plen) {
				c = p.charAt(++pi);
			} else if (c == '?') {
				++si;
				++pi;
				continue;
			}

			if (s.charAt(si) != c) return false;
			++si;
			++pi;
		}
		return si == slen;
	}
}
