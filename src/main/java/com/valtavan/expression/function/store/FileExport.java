/*
 * Implements the export member of a file. It evaluates a table and an optional charset and writes
 * the table through FileObject.exportSeries to the file named by the inherited file field. The
 * parameters are first split at a semicolon into a main part and a list of field names, and then
 * the leaves of the main part are evaluated in order. The output stream is buffered and is closed
 * in a finally block, and I/O failures are rethrown as RQException.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.FileFunction;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * file.export(T)
 * file.export(T,charset;F1,F2,...)
 * 把序表导出到文本文件：每条记录一行，字段值以tab分隔，file.import读回；
 * 分号后为导出的字段，省略时导出所有普通字段
 * 选项t：第一行写字段名
 */
public class FileExport extends FileFunction
{
	public Object calculate(Context ctx)
	{
		if( param == null ) {
			throw new RQException("export" + EngineMessage.get().getMessage("function.missingParam"));
		}

		IParam main = param;
		String []fields = null;
		// With a semicolon there must be exactly two parts and the first may not be empty. An
		// empty second part leaves fields null.
		if( param.getType() == IParam.Semicolon ) {
			if( param.getSubSize() != 2 || param.getSub(0) == null ) {
				throw new RQException("export" + EngineMessage.get().getMessage("function.invalidParam"));
			}
			main = param.getSub(0);
			if( param.getSub(1) != null ) {
				ArrayList<Expression> fieldList = new ArrayList<Expression>();
				param.getSub(1).getAllLeafExpression(fieldList);
				fields = new String[fieldList.size()];
				for( int i = 0; i < fields.length; ++i ) {
					// Every field slot must hold an expression, so an empty slot such as F1,,F2 is
					// rejected. Names come from the identifier and are never calculated.
					if( fieldList.get(i) == null ) {
						throw new RQException("export" + EngineMessage.get().getMessage("function.invalidParam"));
					}
					fields[i] = fieldList.get(i).getIdentifierName();
				}
			}
		}

		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		main.getAllLeafExpression(leafList);
		int size = leafList.size();
		// At most two leaves are allowed, the table and the charset, and the table slot may not be
		// empty.
		if( size > 2 || leafList.get(0) == null ) {
			throw new RQException("export" + EngineMessage.get().getMessage("function.invalidParam"));
		}

		Object data = leafList.get(0).calculate(ctx);
		// An empty charset slot, as in export(T,), gives a null charset, the same as leaving it
		// out.
		Object charset = size == 2 && leafList.get(1) != null ? leafList.get(1).calculate(ctx) : null;
		// The charset may be null, but any other value must be a string.
		if( !(data instanceof Table) || (charset != null && !(charset instanceof String)) ) {
			throw new RQException("export" + EngineMessage.get().getMessage("function.paramTypeError"));
		}

		try {
			// FileOutputStream creates the file, or truncates an existing one, before anything is
			// written.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(FileObject.getFile(file.toString())));
			try {
				FileObject.exportSeries(out, (Table)data, fields, option, (String)charset);
			} finally {
				// Closing flushes the buffer and releases the file even when exportSeries throws.
				// An IOException from close is caught below like one from writing.
				out.close();
			}
		} catch( IOException e ) {
			throw new RQException(e.getMessage(), e);
		}
		return null;
	}
}
