/*
 * Builds a data set from the column names, type codes and string rows stored in a built-in data
 * set definition. createDataSet adds one column per name, mapping each report type code to a
 * java.sql.Types code through getSQLType. Only when retrieve is true does it convert each stored
 * string with getProperData. The other factories in this package reuse both static helpers.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Types;

import static com.valtavan.common.Types.*;

/**
 * 内建数据集工厂：数据取自报表中保存的串，按各列的数据类型转换
 */
public class BuiltinDataSetFactory implements IDataSetFactory {
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		BuiltinDataSetConfig bdsc = (BuiltinDataSetConfig) dsc;
		String[] names = bdsc.getColNames();
		byte[] types = bdsc.getColType();
		DataSet ds = new DataSet(bdsc.getName());
		for (int c = 0; names != null && c < names.length; c++) {
			ds.addCol(names[c], getSQLType(types[c]));
		}
		String[][] values = bdsc.getValues();
		// Each stored row becomes one data set row. A row shorter than the column list leaves its
		// remaining cells null, and values past the last column are dropped.
		for (int r = 0; retrieve && values != null && r < values.length; r++) {
			Row row = ds.addRow();
			for (int c = 0; c < ds.getColCount() && c < values[r].length; c++) {
				row.setData(c + 1, getProperData(types[c], values[r][c]));
			}
		}
		return ds;
	}

	/**
	 * 把串转换为报表数据类型的值，非串类型的空串为null
	 */
	static Object getProperData(byte type, String value) {
		// Blank text such as "  " for an integer column becomes null instead of reaching the
		// converter, while default and string columns keep the text as given.
		if (value != null && value.trim().length() == 0 && type != DT_DEFAULT && type != DT_STRING) {
			return null;
		}
		return Types.getProperData(type, value);
	}

	/**
	 * 报表数据类型对应的java.sql.Types编码
	 */
	static int getSQLType(byte type) {
		switch (type) {
		case DT_INT:
			return java.sql.Types.INTEGER;
		case DT_LONG:
		case DT_BIGINT:
			return java.sql.Types.BIGINT;
		case DT_SHORT:
			return java.sql.Types.SMALLINT;
		case DT_FLOAT:
			return java.sql.Types.REAL;
		case DT_DOUBLE:
			return java.sql.Types.DOUBLE;
		case DT_DECIMAL:
			return java.sql.Types.DECIMAL;
		case DT_DATE:
			return java.sql.Types.DATE;
		case DT_TIME:
			return java.sql.Types.TIME;
		case DT_DATETIME:
			return java.sql.Types.TIMESTAMP;
		case DT_STRING:
			return java.sql.Types.VARCHAR;
		default:
			return java.sql.Types.OTHER;
		}
	}
}
