/*
 * Gives the string form of the object on the left of the dot, with the parameter meaning different
 * things per type. For a Sequence the single optional parameter is a separator string passed to
 * Sequence.toString. For a Record the parameters are field expressions collected into an array and
 * handed with the context to Record.toString, or the option-only form is used when there are none.
 * Any other left-hand object raises the dot.s2rLeft error.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 对象.string()  返回序列或记录的字符串表示
 * 序列时参数为分隔符，记录时参数为要输出的字段表达式
 * @return String
*/

public class RecordString extends UnknownMemFunction
{
	public Object calculate(Context ctx)
	{
		if( srcObj instanceof Sequence )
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
					throw new RQException("string" + EngineMessage.get().getMessage("function.paramTypeError"));
				}
				
				sep = (String)o;
			}
			else
			{
				throw new RQException("string" + EngineMessage.get().getMessage("function.invalidParam"));
			}
			
			Sequence sSeq = (Sequence) srcObj;
			return sSeq.toString(sep, option);
		}
		else if( srcObj instanceof Record )
		{
			Record rds = (Record) srcObj;
			
			if( param == null )
			{
				return rds.toString(option);
			}
			else
			{
				ArrayList<Expression> paramList = new ArrayList<Expression>(4);
				// Every leaf is gathered, so r.string(a,b) yields an array holding the two
				// expressions a and b.
				param.getAllLeafExpression(paramList);
				int size = paramList.size();
				Expression[] fields = new Expression[size];
				paramList.toArray(fields);
				
				return rds.toString(fields, option, ctx);
			}
		}
		else
		{
			throw new RQException("\".\"" + EngineMessage.get().getMessage("dot.s2rLeft"));
		}
	}
}
