/*
 * Converts in either direction depending on the type of the left-hand object. A String must come
 * with no parameter and is parsed through XMLUtil.parseSXml. A Table needs one string parameter,
 * which is passed as the prefix with option and context to XMLUtil.toSXml. Any other left-hand
 * object raises the dot.tableLeft error.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.XMLUtil;

/**
 * str.sxml()  将串解析为XML数据
 * table.sxml(s)  将表转换为XML串
 */
public class StrSXml extends UnknownMemFunction
{
	public Object calculate(Context ctx)
	{
		if( srcObj instanceof String )
		{
			if( param != null )
			{
				throw new RQException("sxml" + EngineMessage.get().getMessage("function.invalidParam"));
			}
			
			return XMLUtil.parseSXml( (String)srcObj,ctx);
		}
		else if( srcObj instanceof Table )
		{
			if( param == null || !param.isLeaf() )
			{
				throw new RQException("sxml" + EngineMessage.get().getMessage("function.invalidParam"));
			}
			
			Object prefix = param.getLeafExpression().calculate(ctx);
			if( !( prefix instanceof String ) )
			{
				throw new RQException("sxml" + EngineMessage.get().getMessage("function.paramTypeError"));
			}
			return XMLUtil.toSXml((String)prefix, (Table)srcObj, option,ctx);
		}
		else
		{
			throw new RQException("\".\"" + EngineMessage.get().getMessage("dot.tableLeft"));
		}
	}
}
