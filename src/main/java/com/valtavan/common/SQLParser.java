/*
 * Splits a query into its six top-level clauses, then reads or rewrites one of them. scan walks
 * the text once, skipping quoted text and anything inside parentheses. It records where each
 * clause keyword first appears and where that clause's content begins. getClause and modify then
 * treat a clause as running up to the next recorded keyword.
 */
package com.valtavan.common;

/**
 * 查询语句的子句分析：取出或改写select、from、where、group by、having、order by子句，
 * 括号里的子查询和引号中的内容不参与分析
 */
public class SQLParser {
	/** 子句类型依次为0 select，1 from，2 where，3 group by，4 having，5 order by */
	private static final String[] KEYWORDS = { "SELECT", "FROM", "WHERE", "GROUP BY", "HAVING", "ORDER BY" };

	private SQLParser() {
	}

	/**
	 * 取子句的内容，不含关键字
	 * @param sql 语句
	 * @param type 子句类型
	 * @return 没有这个子句时返回null
	 */
	public static String getClause(String sql, int type) {
		if (sql == null) return null;
		int[][] pos = scan(sql);
		if (pos[type] == null) return null;
		// For example, in "select a from t where x=(select 1 from u) order by a", WHERE runs up to
		// "order" and yields "x=(select 1 from u)".
		return sql.substring(pos[type][1], clauseEnd(sql, pos, type)).trim();
	}

	/**
	 * 改写子句的内容：已有的子句替换内容，内容为空时删去整个子句；没有的子句按顺序插入
	 * @param sql 语句
	 * @param type 子句类型
	 * @param clause 新的内容，不含关键字
	 * @return 改写后的语句
	 */
	public static String modify(String sql, int type, String clause) {
		if (sql == null) sql = "";
		int[][] pos = scan(sql);
		boolean empty = clause == null || clause.trim().length() == 0;
		int start, end;
		String keyword;
		if (pos[type] != null) {
			start = pos[type][0];
			end = clauseEnd(sql, pos, type);
			// The keyword is copied from the statement, keeping its case and the spacing inside
			// "group by" or "order by".
			keyword = sql.substring(start, pos[type][1]);
		} else {
			if (empty) return sql;
			start = sql.length();
			for (int t = type + 1; t < KEYWORDS.length; ++t) {
				if (pos[t] != null) {
					// A missing clause goes before the first later clause present. For example,
					// adding WHERE x>1 to "select a from t order by a" gives "select a from t
					// WHERE x>1 order by a".
					start = pos[t][0];
					break;
				}
			}
			end = start;
			keyword = KEYWORDS[type];
		}

		StringBuffer sb = new StringBuffer(sql.length() + (empty ? 0 : clause.length()) + 16);
		String before = sql.substring(0, start).trim();
		String after = sql.substring(end).trim();
		sb.append(before);
		if (!empty) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(keyword).append(' ').append(clause.trim());
		}
		if (after.length() > 0) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(after);
		}
		return sb.toString();
	}

	// 子句结束于它后面的第一个子句的关键字
	private static int clauseEnd(String sql, int[][] pos, int type) {
		int end = sql.length();
		for (int t = 0; t < pos.length; ++t) {
			if (pos[t] != null && pos[t][0] > pos[type][0] && pos[t][0] < end) end = pos[t][0];
		}
		return end;
	}

	// 找出最外层各关键字第一次出现的位置：{关键字开始, 子句内容开始}
	private static int[][] scan(String sql) {
		int[][] pos = new int[KEYWORDS.length][];
		int len = sql.length();
		int depth = 0;
		for (int i = 0; i < len;) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int q = Sentence.scanQuotation(sql, i);
				// A negative result from scanQuotation ends the scan, so no keyword after that
				// quote is recorded.
				i = q < 0 ? len : q + 1;
				continue;
			} else if (c == '(' || c == ')') {
				depth += c == '(' ? 1 : -1;
				i++;
				continue;
			} else if (!isWordChar(c)) {
				i++;
				continue;
			}

			int end = wordEnd(sql, i);
			if (depth == 0) {
				String word = sql.substring(i, end);
				int t = -1, clauseStart = end;
				if (word.equalsIgnoreCase("select")) {
					t = 0;
				} else if (word.equalsIgnoreCase("from")) {
					t = 1;
				} else if (word.equalsIgnoreCase("where")) {
					t = 2;
				} else if (word.equalsIgnoreCase("having")) {
					t = 4;
				} else if (word.equalsIgnoreCase("group") || word.equalsIgnoreCase("order")) {
					int by = end;
					while (by < len && Character.isWhitespace(sql.charAt(by))) by++;
					int byEnd = wordEnd(sql, by);
					// "by" must follow after at least one whitespace character, and the content
					// then starts after "by".
					if (by > end && sql.substring(by, byEnd).equalsIgnoreCase("by")) {
						t = word.equalsIgnoreCase("group") ? 3 : 5;
						clauseStart = byEnd;
					}
				}
				// Only the first top-level occurrence of each keyword is kept.
				if (t >= 0 && pos[t] == null) pos[t] = new int[] { i, clauseStart };
			}
			i = end;
		}
		return pos;
	}

	private static int wordEnd(String sql, int i) {
		int len = sql.length();
		while (i < len && isWordChar(sql.charAt(i))) i++;
		return i;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
