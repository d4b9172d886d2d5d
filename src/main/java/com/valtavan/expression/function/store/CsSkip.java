/*
 * Skips records in a cursor and returns how many were actually skipped. It also provides the
 * cursor type check that fetch uses. Without an argument the count is Integer.MAX_VALUE, which in
 * effect skips the rest.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DMCursor;
import com.valtavan.expression.Node;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * cs.skip(n)
 * 跳过游标中的n条记录，返回实际跳过的记录数，到结尾时游标随之关闭
 * cs.skip() 跳过所有剩下的记录
 */
public class CsSkip extends UnknownMemFunction
{
	public Object calculate(Context ctx)
	{
		DMCursor cursor = toCursor(srcObj);
		int n = Integer.MAX_VALUE;
		if( param != null ) {
			if( !param.isLeaf() ) {
				throw new RQException("skip" + EngineMessage.get().getMessage("function.invalidParam"));
			}

			Object obj = param.getLeafExpression().calculate(ctx);
			if( !(obj instanceof Number) ) {
				throw new RQException("skip" + EngineMessage.get().getMessage("function.paramTypeError"));
			}
			n = ((Number)obj).intValue();
		}
		// The returned count can be lower than n when the cursor runs out first.
		return new Integer(cursor.skip(n));
	}

	/**
	 * 检查成员函数的左侧对象是游标，fetch和skip共用
	 * @throws RQException 左侧对象不是游标时
	 */
	static DMCursor toCursor(Object obj)
	{
		if( obj instanceof DMCursor ) {
			return (DMCursor)obj;
		}
		// Any non-cursor left side, null included, ends here with the dot-operator error.
		throw new RQException("\".\"" + EngineMessage.get().getMessage("dot.cursorLeft"));
	}

	public boolean isLeftNeedIntSeries()
	{
		return false;
	}

	public Node optimize(Context ctx)
	{
		// Like fetch, the node is kept so the skip runs on every calculation.
		return this;
	}
}
