/*
 * Parser for extension datasets that reuses custom_class lookup.
 */
package com.ixrotor.impl.parser;

import org.jdom.Element;

/**
 * 其他（扩展）类型数据集的解析：有语句时取语句，工厂类为定义中的 custom_class 或根元素的 className 属性
 */
public class ExtendDataSetParser extends CustomDataSetParser {

	protected String getSql(Element root) {
		// The sql text is taken untrimmed; a missing element gives an empty string.
		return root.getChildText("sql") == null ? "" : root.getChildText("sql");
	}

	protected String getClassName(Element root) {
		String name = super.getClassName(root);
		// The className attribute is used only when custom_class is missing or empty.
		return name.length() > 0 ? name : root.getAttributeValue("className", "");
	}
}
