/*
 * Runs a query and returns the result as a table, then optionally switches foreign key fields to
 * records of other tables. In the semicolon form only the part before the semicolon holds the
 * statement and its parameters. The remaining parts are handed to SerSwitch.calcSwitch.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.IParam;
import com.valtavan.expression.Node;
import com.valtavan.expression.function.series.SerSwitch;

import java.sql.SQLException;

/**
 * db.query(sql,v1,v2,...)
 * 执行查询，返回以结果集的列为字段的序表，语句中的参数用?表示
 * db.query(sql,v1,...;F,T;...) 分号后的外键按switch切换成T中的记录，如ComputeTable生成的表达式
 * 选项e：出错时不抛出异常，返回null，错误由db.error()取得
 */
public class DbQuery extends DbFunction
{
	public Object calculate(Context ctx)
	{
		IParam sqlParam = param != null && param.getType() == IParam.Semicolon ? param.getSub(0) : param;
		Object []values = DbExecute.getValues("query", sqlParam, ctx);
		Object []params = new Object[values.length - 1];
		System.arraycopy(values, 1, params, 0, params.length);
		try {
			Table table = dbObj.query((String)values[0], params, null, option, ctx);
			dbObj.setError(null);
			// sqlParam differs from param only in the semicolon form; create(1, size) builds a
			// parameter from the parts after the statement.
			if (sqlParam != param) SerSwitch.calcSwitch(table, param.create(1, param.getSubSize()), option, ctx);
			return table;
		} catch( RQException e ) {
			// The cursor wraps the driver's error; other errors, such as a closed connection,
			// are thrown as they are.
			if( !(e.getCause() instanceof SQLException) ) throw e;
			return DbExecute.sqlError(dbObj, (SQLException)e.getCause(), option);
		}
	}

	public Node optimize(Context ctx)
	{
		return this;
	}
}
