/*
 * Parser for custom datasets that takes the factory class from the trimmed custom_class child, or
 * an empty string when it is absent.
 */
package com.ixrotor.impl.parser;

import org.jdom.Element;

/**
 * 自定义数据集的解析：工厂类为定义中的 custom_class
 */
public class CustomDataSetParser extends AbstractDataSetParser {

	protected String getClassName(Element root) {
		String name = root.getChildTextTrim("custom_class");
		return name == null ? "" : name;
	}
}
