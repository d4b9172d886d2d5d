/*
 * Reports the error stored on a database object by the last db function call. With option m it
 * returns the error's message; otherwise it returns the vendor code, where 0 means no error.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.sql.SQLException;

/**
 * db.error()
 * 返回数据库对象最近一次执行的错误码，成功时为0
 * 选项m：返回错误信息，成功时为null
 */
public class DbError extends DbFunction
{
	public Object calculate(Context ctx)
	{
		if( param != null ) {
			throw new RQException("error" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		// Each db call stores its outcome with setError, so a successful call in between leaves
		// null here.
		SQLException e = dbObj.getError();
		if( option != null && option.indexOf('m') != -1 ) {
			return e == null ? null : e.getMessage();
		}
		// A driver that gives no vendor code still reports an error as nonzero.
		if( e == null ) {
			return new Integer(0);
		}
		return new Integer(e.getErrorCode() != 0 ? e.getErrorCode() : -1);
	}

	public Node optimize(Context ctx)
	{
		return this;
	}
}
