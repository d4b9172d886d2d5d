/*
 * Reads the file with an optional charset argument that stays null when omitted. Option n returns
 * the content through readStringSeries, otherwise through read. Non-string charsets and multi-part
 * parameters are rejected, and read failures are rewrapped keeping the cause.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.FileFunction;
import com.valtavan.resources.EngineMessage;

/**
 * file.read(s)
 * 有选项n时读成字符串序列，否则读出文件内容
*/

public class FileRead extends FileFunction 
{	
	public Object calculate( Context ctx )
	{
		String charset = null;
		
		if( param == null ) {
			//使用缺省值
		} else if( param.isLeaf() ) {
			Object charsetObj = param.getLeafExpression().calculate(ctx);
			if( !( charsetObj instanceof String ) ) {
				throw new RQException("read" + EngineMessage.get().getMessage("function.paramTypeError"));
			}
			
			charset = (String) charsetObj;
		} else {
			throw new RQException("read" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		try {
			// Any n in the option string selects the series form, for example option "tn".
			if( option != null && option.indexOf('n') != -1 )
			{
				return file.readStringSeries( charset );
			}
			else
			{
				return file.read( charset );
			}
		} catch( Exception e ) {
			throw new RQException(e.getMessage(), e);
		}
	}
}
