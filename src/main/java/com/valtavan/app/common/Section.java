package com.valtavan.app.common;

import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Sentence;

import java.util.Vector;

/**
 * 节串：用分隔符(缺省为逗号)连成一串的若干节，如字段名列表"a,b,c"。
 * 由串拆分时引号、括号中的分隔符不拆分，各节去掉首尾空白，分隔符两边的空串也是一节；
 * 连成串时按原样用分隔符连接。
 */
public class Section {
	/** 各节，元素为String */
	public Vector sections = new Vector();

	private char delim = ',';

	public Section() {
	}

	/**
	 * 按逗号拆分，整节带的一对双引号去掉，如"\"a\",\"b\""为a、b两节
	 */
	public Section(String str) {
		this(str, ',');
		for (int i = 0; i < sections.size(); i++) {
			String s = get(i);
			if (s.startsWith("\"") && Sentence.scanQuotation(s, 0) == s.length() - 1) sections.set(i, s.substring(1, s.length() - 1));
		}
	}

	public Section(String str, char delim) {
		this(str, delim, false, false);
	}

	/**
	 * @param str 要拆分的串，null时没有节
	 * @param delim 分隔符
	 * @param ignoreParentheses 为true时括号当作普通字符，其中的分隔符也拆分
	 * @param ignoreQuotes 为true时引号当作普通字符，其中的分隔符也拆分
	 */
	public Section(String str, char delim, boolean ignoreParentheses, boolean ignoreQuotes) {
		this.delim = delim;
		ArgumentTokenizer at = new ArgumentTokenizer(str, delim, ignoreParentheses,
				ignoreParentheses, ignoreQuotes);
		while (at.hasMoreTokens()) {
			sections.add(at.nextToken().trim());
		}
	}

	/**
	 * 每个成员作为一节，不再拆分；null成员为空串
	 */
	public Section(String[] items) {
		this(items, true);
	}

	/**
	 * @param repeatable 为false时重复的节只保留第一个
	 */
	public Section(String[] items, boolean repeatable) {
		if (items == null) return;
		for (int i = 0; i < items.length; i++) {
			String s = items[i] == null ? "" : items[i];
			if (repeatable || !sections.contains(s)) sections.add(s);
		}
	}

	/**
	 * 每个成员的串作为一节
	 */
	public Section(Object[] items) {
		this(toStrings(items));
	}

	public Section(Vector items) {
		this(items == null ? null : items.toArray());
	}

	private static String[] toStrings(Object[] items) {
		if (items == null) return null;
		String[] ss = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			ss[i] = items[i] == null ? null : items[i].toString();
		}
		return ss;
	}

	public int size() {
		return sections.size();
	}

	/**
	 * @param i 节的序号，从0开始
	 */
	public String get(int i) {
		return (String) sections.get(i);
	}

	public String getSection(int i) {
		return get(i);
	}

	/**
	 * @return 没有该节时返回-1
	 */
	public int indexOf(String section) {
		return sections.indexOf(section);
	}

	public boolean containsSection(String section) {
		return sections.contains(section);
	}

	/**
	 * 在末尾加一节，不查重
	 */
	public void addSection(String section) {
		sections.add(section);
	}

	/**
	 * 在指定位置插入一节
	 */
	public void insertSection(String section, int pos) {
		sections.add(pos, section);
	}

	public void removeSection(int pos) {
		sections.remove(pos);
	}

	/**
	 * 删除与串相等的第一节，没有时不变
	 */
	public void removeSection(String section) {
		sections.remove(section);
	}

	/**
	 * 把串按本节串的分隔符拆开，加入其中还没有的节
	 */
	public void unionSection(String str) {
		unionSection(new Section(str, delim));
	}

	/**
	 * 加入另一节串中还没有的节
	 */
	public void unionSection(Section other) {
		for (int i = 0; i < other.size(); i++) {
			String s = other.get(i);
			if (!sections.contains(s)) sections.add(s);
		}
	}

	public String[] toStringArray() {
		String[] ss = new String[sections.size()];
		sections.toArray(ss);
		return ss;
	}

	/**
	 * @return 各节的副本
	 */
	public Vector toVector() {
		return new Vector(sections);
	}

	/**
	 * 用分隔符连成串，没有节时为空串
	 */
	public String toSectionString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sections.size(); i++) {
			if (i > 0) sb.append(delim);
			sb.append(sections.get(i));
		}
		return sb.toString();
	}

	public String toString() {
		return toSectionString();
	}

	/**
	 * 用指定的分隔符连成串
	 * @param delim 分隔符
	 */
	public String toString(char delim) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sections.size(); i++) {
			if (i > 0) sb.append(delim);
			sb.append(sections.get(i));
		}
		return sb.toString();
	}
}
