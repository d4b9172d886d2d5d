/*
 * Parses an XML string into a JDOM document, leaving external entities and the external DTD
 * unread.
 */
package com.fendavik.dataSet.utils;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * XML串与文档的转换
 */
public class XMLUtils {

	/**
	 * 把XML串解析为文档，不读外部实体
	 * 
	 * @throws IllegalArgumentException 不是合法的XML时
	 */
	public static Document string2Doc(String xml) {
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return builder.build(new StringReader(xml));
		} catch (Exception e) {
			// Any failure, a null string included, becomes an IllegalArgumentException that keeps
			// the cause.
			throw new IllegalArgumentException("XML有误：" + e.getMessage(), e);
		}
	}
}
