/*
 * Turns a data set type string into a new IDataSetParser by comparing it against fixed,
 * case-sensitive type names. Each call builds a fresh parser, so callers share no parser state.
 */
package com.ixrotor.factory;

import com.ixrotor.impl.parser.BuiltInDataSetParser;
import com.ixrotor.impl.parser.ComplexDataSetParser;
import com.ixrotor.impl.parser.CustomDataSetParser;
import com.ixrotor.impl.parser.ExcelDataSetParser;
import com.ixrotor.impl.parser.ExtendDataSetParser;
import com.ixrotor.impl.parser.NormalSQLDataSetParser;
import com.ixrotor.impl.parser.ProcDataSetParser;
import com.ixrotor.impl.parser.SapDataSetParser;
import com.ixrotor.impl.parser.TXTDataSetParser;
import com.ixrotor.impl.parser.XMLDataSetParser;
import com.ixrotor.interfaces.IDataSetParser;

public class CreateDataSetParser {
	/**
	 * Constant-first equals means a null type does not throw. Null, an unknown name or a
	 * differently cased name such as "SQL" skips every branch and gets ExtendDataSetParser.
	 */
	public static IDataSetParser create(String dataSetType) {
		if ("complex_sql".equals(dataSetType)) {// 复杂数据集
			return new ComplexDataSetParser();
		} else if ("sql".equals(dataSetType)) { // 通用数据集
			return new NormalSQLDataSetParser();
		} else if ("proc".equals(dataSetType)) { // 存储过程数据集
			return new ProcDataSetParser();
		} else if ("txt".equals(dataSetType)) { // TXT数据集
			return new TXTDataSetParser();
		} else if ("xml".equals(dataSetType)) { // XML/JS数据集
			return new XMLDataSetParser();
		} else if ("builtIn".equals(dataSetType)) { // 内置数据集
			return new BuiltInDataSetParser();
		} else if ("custom".equals(dataSetType)) { // 自定义数据集
			return new CustomDataSetParser();
		}else if ("excel".equals(dataSetType)) { // excel数据集  
			return new ExcelDataSetParser();
		}else if ("sap".equals(dataSetType)) { // sap数据集
			return new SapDataSetParser();
		}
		return new ExtendDataSetParser();
	}
}
