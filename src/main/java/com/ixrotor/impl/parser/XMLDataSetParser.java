/*
 * Parser for XML datasets: no statement, with XMLDataSetFactory as the factory.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.XMLDataSetFactory;

import org.jdom.Element;

/**
 * XML数据集的解析
 */
public class XMLDataSetParser extends AbstractDataSetParser {

	protected String getClassName(Element root) {
		return XMLDataSetFactory.class.getName();
	}
}
