/*
 * Helpers for analysis config documents. They parse a data set definition into a JDOM document,
 * and put an element or text under a named child of the root, creating that child on first use.
 */
package com.ixrotor.utils;

import com.ixrotor.ngr.data.managers.DataSetTools;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 分析配置文档的处理
 */
public class ConfigDocUtils {

	/**
	 * 取数据集定义的文档
	 * 
	 * @throws Exception 定义不存在或不是合法的XML时
	 */
	public static Document getDatasetDoc(String dataSourceName, String dataSetName) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// External general and parameter entities are turned off, so parsing the definition does
		// not pull in outside files or URLs.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder.build(new StringReader(DataSetTools.getDataSetConfigContent(dataSourceName, dataSetName)));
	}

	/**
	 * 把元素加到配置文档根下名为name的节点中，没有此节点时新建
	 */
	public static void addToDocument(Document doc, String name, Element element) {
		// Appends, so repeated calls for one name pile up elements under the same node; the String
		// overload replaces the node's text instead.
		node(doc, name).addContent(element);
	}

	/**
	 * 把配置文档根下名为name的节点的文字设为value，没有此节点时新建
	 */
	public static void addToDocument(Document doc, String name, String value) {
		node(doc, name).setText(value);
	}

	/**
	 * Reuses the first child with this name, so these helpers never add a second node of that
	 * name.
	 */
	private static Element node(Document doc, String name) {
		Element root = doc.getRootElement();
		Element node = root.getChild(name);
		if (node == null) {
			node = new Element(name);
			root.addContent(node);
		}
		return node;
	}
}
