/*
 * Closes the database session held by a database object and returns null. Any argument is
 * rejected, and an object with no session is left as it is.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

/**
 * db.close()
 * 关闭数据库会话
 */
public class DbClose extends DbFunction
{
	public Object calculate(Context ctx)
	{
		if( param != null ) {
			throw new RQException("close" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		// Closing an already closed connection does nothing.
		if( dbObj.getDbSession() != null ) {
			dbObj.getDbSession().close();
		}
		return null;
	}

	public Node optimize(Context ctx)
	{
		return this;
	}
}
