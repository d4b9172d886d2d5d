/*
 * Evaluates its single parameter, requires a Table, and passes it to file.save with option and
 * context, returning null. A missing or multi-part parameter is an invalid-parameter error, and
 * save failures are rewrapped with only the message, dropping the cause.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.FileFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 将表保存到文件
 */
public class FileSave extends FileFunction
{
	public Object calculate(Context ctx) 
	{
		if( param == null || !param.isLeaf() ) {
			throw new RQException("save" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		Expression exp = param.getLeafExpression();
		Object oData = exp.calculate(ctx);
		if( !( oData instanceof Table ) ) {
			throw new RQException("save" + EngineMessage.get().getMessage("function.paramTypeError"));
		}
		
		try	{
			file.save((Table) oData, option, ctx);
		} catch( Exception e ) {
			throw new RQException(e.getMessage());
		}
		
		return null;
	}
}
