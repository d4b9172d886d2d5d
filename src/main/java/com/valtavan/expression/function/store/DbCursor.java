package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DMCursor;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Node;

import java.sql.SQLException;

/**
 * db.cursor(sql,v1,v2,...)
 * 执行查询，返回游标，由cs.fetch(n)分批取出记录，cs.skip(n)跳过记录
 * 选项e：出错时不抛出异常，返回null，错误由db.error()取得
 */
public class DbCursor extends DbFunction
{
	public Object calculate(Context ctx)
	{
		Object []values = DbExecute.getValues("cursor", param, ctx);
		Object []params = new Object[values.length - 1];
		System.arraycopy(values, 1, params, 0, params.length);
		try {
			DMCursor cursor = new DMCursor((String)values[0], params, null, dbObj.getDbSession(), option);
			dbObj.setError(null);
			return cursor;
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
