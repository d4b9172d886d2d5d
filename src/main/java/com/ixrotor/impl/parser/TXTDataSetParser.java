/*
 * Parser for text datasets: no statement, with TxtDataSetFactory as the factory.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.TxtDataSetFactory;

import org.jdom.Element;

/**
 * 文本数据集的解析
 */
public class TXTDataSetParser extends AbstractDataSetParser {

	protected String getClassName(Element root) {
		return TxtDataSetFactory.class.getName();
	}
}
