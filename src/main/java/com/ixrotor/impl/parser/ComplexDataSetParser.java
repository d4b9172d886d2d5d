/*
 * Parser for complex SQL datasets that expands macro references in the statement taken from
 * NormalSQLDataSetParser.
 */
package com.ixrotor.impl.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * 复杂SQL数据集的解析：语句中的 ${宏名} 换为宏定义的缺省值（没有此宏时为空串），即数据集执行的语句
 */
public class ComplexDataSetParser extends NormalSQLDataSetParser {

	/**
	 * Matches ${name}, where name is letters, digits or underscores and may be empty.
	 */
	private static final Pattern MACRO = Pattern.compile("\\$\\{([a-zA-Z0-9_]*)\\}");

	protected String getSql(Element root) {
		Matcher m = MACRO.matcher(super.getSql(root));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = "";
			Element macros = root.getChild("macros");
			// Every macro is checked, so with duplicate names the last match wins.
			for (Object o : macros == null ? new java.util.ArrayList() : macros.getChildren("macro")) {
				if (m.group(1).equals(((Element) o).getTextTrim())) {
					value = ((Element) o).getAttributeValue("defaultValue", "");
				}
			}
			// quoteReplacement keeps $ and backslash literal; "id=${id}" with defaultValue 5
			// becomes "id=5".
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		return m.appendTail(sb).toString();
	}
}
