/*
 * Reads the next batch of records from a cursor: a default-sized batch, or at most n records when
 * n is given. The left object must be a cursor, and that check is shared with skip.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DMCursor;
import com.valtavan.expression.Node;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * cs.fetch(n)
 * 从游标中取出至多n条记录组成的序表，取完后返回空序表，游标随之关闭
 * cs.fetch() 按缺省的批大小取
 */
public class CsFetch extends UnknownMemFunction
{
	public Object calculate(Context ctx)
	{
		DMCursor cursor = CsSkip.toCursor(srcObj);
		if( param == null ) {
			return cursor.fetchDefault();
		} else if( !param.isLeaf() ) {
			throw new RQException("fetch" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		// The count is evaluated on every calculation, so it may differ from one fetch to the
		// next.
		Object n = param.getLeafExpression().calculate(ctx);
		if( !(n instanceof Number) ) {
			throw new RQException("fetch" + EngineMessage.get().getMessage("function.paramTypeError"));
		}
		// A fractional n is truncated by intValue before the cursor sees it.
		return cursor.fetch(((Number)n).intValue());
	}

	public boolean isLeftNeedIntSeries()
	{
		return false;
	}

	/**
	 * Returns itself: each calculation reads the next records.
	 */
	public Node optimize(Context ctx)
	{
		return this;
	}
}
