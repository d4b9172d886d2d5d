/*
 * Scans the statement once, skipping quoted text and tracking parenthesis depth. At each word
 * start at depth 0, it tries the keywords in KEYS order; a match closes the previous clause and
 * opens a new one. Results are stored in clauses, indexed by the KEY_ constants, filled by the
 * constructor and read by getClause.
 */
package com.ixbeto.base4.util;

/**
 * 把一条查询语句拆成子句。子句号：0 选出列，1 FROM，2 WHERE，3 GROUP BY，4 HAVING，5 ORDER BY。
 * 只认最外层的关键字，引号内和括号内（如子查询）的不算。
 */
public class SQLParser {
	public static final int KEY_SELECT = 0;
	public static final int KEY_FROM = 1;
	public static final int KEY_WHERE = 2;
	public static final int KEY_GROUPBY = 3;
	public static final int KEY_HAVING = 4;
	public static final int KEY_ORDERBY = 5;

	private static final String[][] KEYS = { { "SELECT" }, { "FROM" }, { "WHERE" }, { "GROUP", "BY" },
			{ "HAVING" }, { "ORDER", "BY" } };

	/**
	 * Unset entries stay null, which getClause reports as an absent clause; a null sql is parsed
	 * as empty text, so every entry stays null.
	 */
	private final String[] clauses = new String[KEYS.length];

	public SQLParser(String sql) {
		parse(sql == null ? "" : sql);
	}

	/**
	 * 取子句内容（不含关键字，去掉首尾空白），语句中没有该子句时返回null
	 */
	public String getClause(int key) {
		return clauses[key];
	}

	private void parse(String sql) {
		int len = sql.length();
		int depth = 0;
		int cur = -1, start = 0;
		int i = 0;
		while (i < len) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				// An unterminated quote skips to the end of the text, so nothing after it is
				// matched.
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? len : end + 1;
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && Character.isLetter(c) && (i == 0 || !isWordChar(sql.charAt(i - 1)))) {
				int k = 0, end = -1;
				while (k < KEYS.length && (end = matchKey(sql, i, KEYS[k])) < 0) {
					k++;
				}
				if (end > 0) {
					// Text from the previous keyword's end up to this keyword becomes the previous
					// clause. Text before the first keyword is dropped, and a repeated keyword
					// overwrites the earlier clause. For "SELECT a FROM t WHERE x=1", this gives
					// a, t and x=1.
					if (cur >= 0) {
						clauses[cur] = sql.substring(start, i).trim();
					}
					cur = k;
					start = i = end;
					continue;
				}
			}
			i++;
		}
		if (cur >= 0) {
			clauses[cur] = sql.substring(start).trim();
		}
	}

	// 在pos处匹配关键字（多个词之间可有任意空白），返回关键字之后的位置，不匹配返回-1
	private static int matchKey(String sql, int pos, String[] words) {
		// Each word must end at a non-word character, and a later word needs at least one
		// whitespace before it, so GROUPBY and GROUP BYx do not match.
		for (int w = 0; w < words.length; w++) {
			if (w > 0) {
				int p = pos;
				while (p < sql.length() && Character.isWhitespace(sql.charAt(p))) {
					p++;
				}
				if (p == pos) {
					return -1;
				}
				pos = p;
			}
			String word = words[w];
			int end = pos + word.length();
			if (end > sql.length() || !sql.regionMatches(true, pos, word, 0, word.length())) {
				return -1;
			}
			if (end < sql.length() && isWordChar(sql.charAt(end))) {
				return -1;
			}
			pos = end;
		}
		return pos;
	}

	private static boolean isWordChar(char c) {
		// Dots, $ and @ count as word characters, so tokens such as a.where or @from are not taken
		// as keywords.
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '@';
	}
}
