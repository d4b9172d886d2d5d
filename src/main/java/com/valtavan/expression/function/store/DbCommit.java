/*
 * Commits the current transaction on the object's JDBC connection and returns null. Success clears
 * the stored error. A driver failure goes to sqlError, which stores it and then either throws or,
 * with option e, returns quietly.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.sql.SQLException;

/**
 * db.commit()
 * 提交数据库会话的事务
 * 选项e：出错时不抛出异常，错误由db.error()取得
 */
public class DbCommit extends DbFunction
{
	public Object calculate(Context ctx)
	{
		if( param != null ) {
			throw new RQException("commit" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		try {
			// A missing or closed connection is raised by getConnection as RQException, which is
			// not caught here, so option e does not apply to it.
			DbExecute.getConnection(dbObj).commit();
			dbObj.setError(null);
		} catch( SQLException e ) {
			DbExecute.sqlError(dbObj, e, option);
		}
		return null;
	}

	public Node optimize(Context ctx)
	{
		return this;
	}
}
