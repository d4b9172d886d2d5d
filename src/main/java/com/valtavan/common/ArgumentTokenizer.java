package com.valtavan.common;

import java.util.NoSuchElementException;

/**
 * 参数分解器：按分隔符拆分串，引号、圆括号、方括号及花括号中的分隔符不拆分。
 * 分隔符两边的空串也是一项，如"a,,b"分成3项；空串没有项。
 */
public class ArgumentTokenizer {
	private final String str;
	private final char delim;
	private final boolean ignoreParentheses;
	private final boolean ignoreBrackets;
	private final boolean ignoreQuotes;
	private int pos; // 下一项的起始位置，大于长度时结束

	/**
	 * 以逗号为分隔符
	 */
	public ArgumentTokenizer(String str) {
		this(str, ',');
	}

	public ArgumentTokenizer(String str, char delim) {
		this(str, delim, false, false, false);
	}

	/**
	 * @param str 要拆分的串
	 * @param delim 分隔符
	 * @param ignoreParentheses 为true时圆括号当作普通字符
	 * @param ignoreBrackets 为true时方括号及花括号当作普通字符
	 * @param ignoreQuotes 为true时引号当作普通字符
	 */
	public ArgumentTokenizer(String str, char delim, boolean ignoreParentheses,
			boolean ignoreBrackets, boolean ignoreQuotes) {
		this.str = str == null ? "" : str;
		this.delim = delim;
		this.ignoreParentheses = ignoreParentheses;
		this.ignoreBrackets = ignoreBrackets;
		this.ignoreQuotes = ignoreQuotes;
		this.pos = this.str.length() == 0 ? 1 : 0;
	}

	public boolean hasMoreTokens() {
		return pos <= str.length();
	}

	public String nextToken() {
		if (!hasMoreTokens()) throw new NoSuchElementException();
		int end = tokenEnd(pos);
		String token = str.substring(pos, end);
		pos = end + 1;
		return token;
	}

	/**
	 * 返回剩余的项数
	 */
	public int countTokens() {
		int count = 0;
		for (int p = pos; p <= str.length(); p = tokenEnd(p) + 1) {
			count++;
		}
		return count;
	}

	// Position of the delimiter that ends the token starting at start, or the length.
	private int tokenEnd(int start) {
		String s = str;
		int len = s.length();
		for (int i = start; i < len; i++) {
			char c = s.charAt(i);
			int match = -1;
			if (c == delim) {
				return i;
			} else if (!ignoreQuotes && (c == '"' || c == '\'')) {
				match = Sentence.scanQuotation(s, i);
			} else if (!ignoreParentheses && c == '(') {
				match = Sentence.scanPair(s, i, '(', ')');
			} else if (!ignoreBrackets && c == '[') {
				match = Sentence.scanPair(s, i, '[', ']');
			} else if (!ignoreBrackets && c == '{') {
				match = Sentence.scanPair(s, i, '{', '}');
			} else {
				continue;
			}

			// An unclosed quote or bracket runs to the end of the string.
			if (match < 0) return len;
			i = match;
		}
		return len;
	}
}
