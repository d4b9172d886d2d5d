/*
 * Parser for built-in datasets: no statement, with the engine's BuiltinDataSetFactory as the
 * factory.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.BuiltinDataSetFactory;

import org.jdom.Element;

/**
 * 内置数据集的解析
 */
public class BuiltInDataSetParser extends AbstractDataSetParser {

	protected String getClassName(Element root) {
		return BuiltinDataSetFactory.class.getName();
	}
}
