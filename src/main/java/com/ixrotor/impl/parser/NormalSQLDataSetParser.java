/*
 * Parser for plain SQL datasets that uses SQLDataSetFactory as the factory.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.SQLDataSetFactory;

import org.jdom.Element;

/**
 * 通用SQL数据集的解析：语句原样
 */
public class NormalSQLDataSetParser extends AbstractDataSetParser {

	protected String getSql(Element root) {
		// getChildText does not trim, so whitespace in the statement is kept.
		return root.getChildText("sql") == null ? "" : root.getChildText("sql");
	}

	protected String getClassName(Element root) {
		return SQLDataSetFactory.class.getName();
	}
}
