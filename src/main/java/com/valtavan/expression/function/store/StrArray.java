/*
 * Splits the string on the left of the dot into a Sequence via Sequence.toSeries, using an
 * optional separator that stays null when omitted. setDotLeftObject must run before calculate,
 * because it is what stores srcStr.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.MemberFunction;
import com.valtavan.resources.EngineMessage;

/**
 * str.array(sep)  将字符串按分隔符sep拆分成序列
 */
public class StrArray extends MemberFunction
{
	/**
	 * setDotLeftObject stores only String values here and throws for anything else.
	 */
	protected String srcStr;
	
	public Object calculate(Context ctx)
	{
		String sep = null;
		
		if( param == null )
		{
			//使用缺省sep
		}
		else if( param.isLeaf() )
		{
			Object o = param.getLeafExpression().calculate(ctx);
			if( !( o instanceof String ) )
			{
				throw new RQException("array" + EngineMessage.get().getMessage("function.paramTypeError"));
			}
			
			sep = (String)o;
		}
		else
		{
			throw new RQException("array" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		return Sequence.toSeries(srcStr, sep, option);
	}
	
	public void setDotLeftObject(Object obj)
	{
		if( obj instanceof String )
		{
			this.srcStr = (String) obj;
		}
		else
		{
			throw new RQException("\".\"" + EngineMessage.get().getMessage("dot.strLeft"));
		}
	}
}
