/*
 * Runs a stored-procedure call and turns its output into a data set. Input parameter values and
 * the begin and end row numbers are computed before a connection is taken. Each parameter is then
 * bound or registered by position, the call runs, and the statement and link are released in
 * finally. A returned result set, or the first output parameter that holds one, is read through
 * SQLDataSetFactory.toDataSet; otherwise each output parameter becomes one column of a single row.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 存储过程数据集工厂：调用数据集的存储过程语句（以call开头时加上JDBC的转义括号）。
 * 参数方式为0（缺省）时是输入参数，取参数表达式的值；为1时是输出参数。
 * 过程返回结果集时数据集取自结果集（起始行、结束行同SQL数据集），否则取自各输出参数：一行，列名为输出参数名；
 * 数据类型为游标（101）的输出参数的值是结果集
 */
public class ProcDataSetFactory implements IDataSetFactory {
	private static final byte MODE_OUT = 1;
	private static final byte TYPE_CURSOR = 101;

	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		ProcDataSetConfig pdsc = (ProcDataSetConfig) dsc;
		String sql = pdsc.getSQL().trim();
		// Only text starting with lowercase "call" is wrapped, turning "call p(?)" into "{call
		// p(?)}"; any other text is sent as written.
		if (sql.startsWith("call")) {
			sql = "{" + sql + "}";
		}
		int count = pdsc.getParamCount();
		Object[] params = new Object[count];
		for (int i = 0; i < count; i++) {
			if (pdsc.getParamMode(i) != MODE_OUT) {
				params[i] = SQLDataSetFactory.paramValue(ctx, pdsc.getParamExp(i), pdsc.getParamType(i));
			}
		}
		int begin = SQLDataSetFactory.rowNo(ctx, pdsc.getBeginRow());
		int end = SQLDataSetFactory.rowNo(ctx, pdsc.getEndRow());

		SQLDataSetFactory.DBLink link = SQLDataSetFactory.connect(ctx, dsc);
		CallableStatement cs = null;
		try {
			cs = link.con.prepareCall(sql);
			for (int i = 0; i < count; i++) {
				if (pdsc.getParamMode(i) == MODE_OUT) {
					// Cursor outputs are registered as REF_CURSOR, and other outputs with the SQL
					// type derived from the report type code.
					cs.registerOutParameter(i + 1, pdsc.getParamType(i) == TYPE_CURSOR ? java.sql.Types.REF_CURSOR
							: BuiltinDataSetFactory.getSQLType(pdsc.getParamType(i)));
				} else {
					cs.setObject(i + 1, params[i]);
				}
			}
			if (cs.execute()) {
				return SQLDataSetFactory.toDataSet(dsc.getName(), cs.getResultSet(), retrieve, begin, end);
			}
			DataSet ds = new DataSet(dsc.getName());
			Row row = null;
			for (int i = 0; i < count; i++) {
				if (pdsc.getParamMode(i) != MODE_OUT) {
					continue;
				}
				Object value = cs.getObject(i + 1);
				// If an output holds a result set, any columns already built from earlier outputs
				// are dropped and the cursor's rows are returned instead.
				if (value instanceof ResultSet) {
					return SQLDataSetFactory.toDataSet(dsc.getName(), (ResultSet) value, retrieve, begin, end);
				}
				ds.addCol(pdsc.getOutParamName(i), BuiltinDataSetFactory.getSQLType(pdsc.getParamType(i)));
				if (retrieve) {
					// All outputs share one row, created at the first output. setData gets the
					// newest column number, so the row grows as columns are added.
					row = row == null ? ds.addRow() : row;
					row.setData(ds.getColCount(), value);
				}
			}
			return ds;
		} catch (SQLException e) {
			throw DataSet.error(dsc.getName(), e);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
				}
			}
			link.close();
		}
	}
}
