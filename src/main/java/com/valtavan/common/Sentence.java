/*
 * Scans code-like text while respecting quotes: scanQuotation finds the closing quote past
 * backslash escapes, scanPair and scanBrace match nested brackets by depth and jump over quoted
 * spans, and indexOf finds a substring under a flag mask that can ignore case, demand whole
 * identifiers via isPhrase, or skip quoted spans. replace calls indexOf again from just past each
 * match, so the same flags govern every replacement.
 */
package com.valtavan.common;

/**
 * 语句扫描工具：查找、替换时可以跳过引号中的内容，可以寻找配对的括号
 */
public class Sentence {
	/** 不区分大小写 */
	public static final int IGNORE_CASE = 1;
	/** 只匹配完整的单词：前后不能紧接字母、数字、下划线或$ */
	public static final int ONLY_PHRASE = 2;
	/** 跳过引号中的内容 */
	public static final int IGNORE_QUOTE = 16;

	private Sentence() {
	}

	/**
	 * 找与start处的引号配对的引号，引号中的\转义下一个字符
	 * @param str 串
	 * @param start 起始引号的位置
	 * @return 配对引号的位置，找不到返回-1
	 */
	public static int scanQuotation(String str, int start) {
		char quote = str.charAt(start);
		int len = str.length();
		// The scan starts after the opening quote, and a backslash moves i one extra step so that
		// an escaped quote such as \" does not close the span.
		for (int i = start + 1; i < len; i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == quote) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 找与start处的{配对的}，跳过引号中的内容
	 * @return 配对的位置，找不到返回-1
	 */
	public static int scanBrace(String str, int start) {
		return scanPair(str, start, '{', '}');
	}

	/**
	 * 找与start处的左括号配对的右括号，嵌套的括号及引号中的内容被跳过
	 */
	static int scanPair(String str, int start, char left, char right) {
		int len = str.length();
		int depth = 0;
		// Counting starts at start itself, so the opening bracket raises depth to 1. For "{a{b}}"
		// at 0, depth goes 1, 2, 1, 0 and 5 is returned, and an unclosed quote makes the whole
		// scan return -1.
		for (int i = start; i < len; i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\'') {
				i = scanQuotation(str, i);
				if (i < 0) return -1;
			} else if (c == left) {
				depth++;
			} else if (c == right) {
				if (--depth == 0) return i;
			}
		}
		return -1;
	}

	/**
	 * 从start开始查找串
	 * @param src 源串
	 * @param find 要找的串
	 * @param start 开始位置
	 * @param flag IGNORE_CASE、ONLY_PHRASE、IGNORE_QUOTE的组合
	 * @return 位置，找不到返回-1
	 */
	public static int indexOf(String src, String find, int start, int flag) {
		if (src == null || find == null || find.length() == 0) return -1;
		boolean ignoreCase = (flag & IGNORE_CASE) != 0;
		boolean skipQuote = (flag & IGNORE_QUOTE) != 0;
		boolean phrase = (flag & ONLY_PHRASE) != 0;
		int len = src.length();
		int flen = find.length();
		for (int i = Math.max(start, 0); i + flen <= len; i++) {
			char c = src.charAt(i);
			if (skipQuote && (c == '"' || c == '\'')) {
				int q = scanQuotation(src, i);
				if (q < 0) return -1;
				i = q;
				continue;
			}
			// With ONLY_PHRASE, finding "tot" in "total" fails because word chars meet on both
			// sides of the end, while in "tot+1" it matches.
			if (src.regionMatches(ignoreCase, i, find, 0, flen)
					&& (!phrase || isPhrase(src, i, i + flen))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 替换所有的oldStr为newStr
	 * @param flag IGNORE_CASE、ONLY_PHRASE、IGNORE_QUOTE的组合
	 */
	public static String replace(String src, String oldStr, String newStr, int flag) {
		return replace(src, 0, oldStr, newStr, flag);
	}

	/**
	 * 从start开始替换所有的oldStr为newStr，start前的内容不变
	 */
	public static String replace(String src, int start, String oldStr, String newStr, int flag) {
		if (src == null || oldStr == null || oldStr.length() == 0) return src;
		if (newStr == null) newStr = "";
		int pos = indexOf(src, oldStr, start, flag);
		if (pos < 0) return src;

		StringBuffer sb = new StringBuffer(src.length() + 16);
		int from = 0;
		// Each later search restarts at from, just past the previous match, so replaced text is
		// never rescanned and overlapping matches are not found.
		for (; pos >= 0; pos = indexOf(src, oldStr, from, flag)) {
			sb.append(src, from, pos).append(newStr);
			from = pos + oldStr.length();
		}
		sb.append(src.substring(from));
		return sb.toString();
	}

	// A match is a whole phrase when no identifier char touches it from outside.
	private static boolean isPhrase(String src, int begin, int end) {
		if (begin > 0 && isWordChar(src.charAt(begin - 1)) && isWordChar(src.charAt(begin))) {
			return false;
		}
		return end >= src.length() || !isWordChar(src.charAt(end)) || !isWordChar(src.charAt(end - 1));
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
