/*
 * Parser for stored-procedure datasets that reuses the plain SQL statement handling and names
 * ProcDataSetFactory as factory.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.ProcDataSetFactory;

import org.jdom.Element;

/**
 * 存储过程数据集的解析：语句为调用语句，参数带输入输出方式和输出名
 */
public class ProcDataSetParser extends NormalSQLDataSetParser {

	protected String getClassName(Element root) {
		return ProcDataSetFactory.class.getName();
	}
}
