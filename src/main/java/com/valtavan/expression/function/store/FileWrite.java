/*
 * Writes a string or a Sequence to the file, with an optional second parameter naming the charset.
 * All leaf expressions of the parameter are collected first, and more than two are rejected; the
 * first is the data, and the second, when present, must evaluate to a string. The runtime type of
 * the data picks which file.write overload runs, and an IOException is rewrapped with its cause.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.FileFunction;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * file.write(x, charset)
 * 把串或序列写入到文件中，可指定字符集
*/

public class FileWrite extends FileFunction
{	
	public Object calculate( Context ctx )
	{
		if(param == null) {
			throw new RQException("write" + EngineMessage.get().getMessage("function.missingParam"));
		}
		
		ArrayList<Expression> paramList = new ArrayList<Expression>(2);
		param.getAllLeafExpression(paramList);
		int size = paramList.size();
		if(size > 2) {
			throw new RQException("write" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		Expression exp = paramList.get(0);
		if(exp == null) {
			throw new RQException("write" + EngineMessage.get().getMessage("function.invalidParam"));			
		}
		
		Object result = exp.calculate(ctx);		
		String charset = null;
		if(size == 2) {
			exp = paramList.get(1);
			// An empty second slot, as in write(x,), leaves charset null.
			if(exp != null) {
				Object v = exp.calculate(ctx);
				if(v instanceof String) {
					charset = (String)v;
				} else {
					throw new RQException("write" + EngineMessage.get().getMessage("function.paramTypeError"));
				}
			}
		}

		if(result instanceof String) {			
			try {
				file.write((String)result, charset, option);
			} catch(IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		} else if(result instanceof Sequence) {
			try {
				file.write( (Sequence)result, charset, option );
			} catch(IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		} else {
			// Values other than String or Sequence are type errors, raised only after the charset
			// has been evaluated.
			throw new RQException("write" + EngineMessage.get().getMessage("function.paramTypeError"));
		}

		return null;
	}
}
