/*
 * Loads the file via file.load with context and option; any parameter is rejected, and every
 * exception is wrapped in an RQException.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.FileFunction;
import com.valtavan.resources.EngineMessage;

/**
 * file.load()
 */
public class FileLoad extends FileFunction 
{
	public Object calculate( Context ctx )
	{
		if( param != null ) {
			throw new RQException("load" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		try {
			return file.load(ctx, option);
		} catch( Exception e ) {
			throw new RQException(e);
		}
	}
}
