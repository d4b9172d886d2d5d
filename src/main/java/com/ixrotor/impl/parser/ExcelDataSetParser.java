/*
 * Parser for Excel datasets: no statement, with ExcelDataSet as the factory class.
 */
package com.ixrotor.impl.parser;

import com.ixrotor.impl.dataset.ExcelDataSet;

import org.jdom.Element;

/**
 * Excel数据集的解析
 */
public class ExcelDataSetParser extends AbstractDataSetParser {

	protected String getClassName(Element root) {
		return ExcelDataSet.class.getName();
	}
}
