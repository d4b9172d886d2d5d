/*
 * Supports scanning expression text. It tells which characters end an identifier, finds where an
 * identifier ends, recognises field references written as # followed by digits, and turns quoted
 * name arguments into plain strings.
 */
package com.valtavan.dm;

import com.valtavan.common.Escape;
import com.valtavan.common.Sentence;

/**
 * 表达式的词法辅助：运算符、分隔符和标识符
 */
public class KeyWord {
	// 引用字段序号的前缀，如#1表示第1个字段
	private static final String FIELD_ID_PREFIX = "#";

	// Chars that end an identifier. '#', '@', '~' and '$' belong to cell and field names.
	private static final String SYMBOLS = "+-*/%=<>!&|^,;:()[]{}.?\"'\\";

	private KeyWord() {
	}

	/**
	 * 是否是运算符、分隔符或空白
	 */
	public static boolean isSymbol(char c) {
		// Any whitespace or any char listed in SYMBOLS ends an identifier. Everything else,
		// letters and digits included, continues it.
		return Character.isWhitespace(c) || SYMBOLS.indexOf(c) >= 0;
	}

	/**
	 * 从start开始扫描标识符
	 * @return 标识符之后的位置，即第一个符号的位置或串长
	 */
	public static int scanId(String str, int start) {
		int len = str.length();
		int i = start;
		// For example, scanId("ab+c", 0) stops on '+' and returns 2. A start at or past the end
		// returns start unchanged.
		while (i < len && !isSymbol(str.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * 是否是形如#n的字段序号，n从1开始
	 */
	public static boolean isFieldId(String id) {
		if (id == null || !id.startsWith(FIELD_ID_PREFIX)) return false;
		int len = id.length();
		// "#" alone is rejected. "#12" and "#0" pass, since only the digits are checked. "#1a" and
		// "#-1" fail.
		if (len == FIELD_ID_PREFIX.length()) return false;
		for (int i = FIELD_ID_PREFIX.length(); i < len; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

	/**
	 * 把参数中写的名字转成串：引号括起的串去掉引号及转义符，其它的名字不变
	 * @param items 表达式串
	 * @return 对应的名字，null项仍为null
	 */
	public static String[] parseStringOptions(String[] items) {
		if (items == null) return null;
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item != null) {
				item = item.trim();
				int len = item.length();
				// The quotes are removed only when the quote matching the first char is the last
				// char. So "'a'+'b'" stays as written, because its first quote closes at position
				// 2.
				if (len > 1 && (item.charAt(0) == '"' || item.charAt(0) == '\'')
						&& Sentence.scanQuotation(item, 0) == len - 1) {
					item = Escape.remove(item.substring(1, len - 1));
				}
			}
			result[i] = item;
		}
		return result;
	}
}
