/*
 * Imports the file's data through file.importSeries, passing the option string and a string
 * argument that is null when no parameter is given. A non-string argument is a type error, an
 * IOException is rewrapped with its message, and a non-leaf parameter reaches the final
 * invalid-parameter error.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.FileFunction;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;

/**
 * 从文本文件中导入数据
 */

public class FileImport extends FileFunction
{
	public Object calculate(Context ctx) 
	{
		try {
			if( param == null ) {
				return file.importSeries( option, null );
			} else if( param.isLeaf() ) {
				Object value = param.getLeafExpression().calculate(ctx);
				if( !(value instanceof String) ) {
					throw new RQException("import" + EngineMessage.get().getMessage("function.paramTypeError"));
				}
				
				return file.importSeries( option, (String)value );
			}
		} catch( IOException e ) {
			throw new RQException(e.getMessage());
		}
		
		throw new RQException("import" + EngineMessage.get().getMessage("function.invalidParam"));
	}
}
