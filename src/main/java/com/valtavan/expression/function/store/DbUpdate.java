/*
 * Implements db.update(A,tableName,field,...): the first parameter is evaluated and must be a
 * Sequence, and the second is read as a bare table identifier. Every later parameter becomes a
 * field name plus the expression that supplies its value. These are handed to dbObj.update with
 * the option string and context, and the call returns null.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;

/**
 * db.update(A,tableName,field,...)
 * 用序列A更新数据库表，第三个参数起为字段名或 字段名:表达式
 */
public class DbUpdate extends DbFunction
{	
	public Object calculate(Context ctx)
	{
		if( param == null ) {
			throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
		} else if( param.getType() != ',' ) {
			throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		// Two fixed parameters plus at least one field are needed; for update(A,T,name) size is 3,
		// so one field slot is allocated.
		int size = param.getSubSize();
		if( size < 3 )
		{
			throw new RQException("update" + EngineMessage.get().getMessage("function.missingParam"));
		}
		
		IParam sub = param.getSub(0);
		String[] cols; //解析选项后的字段名
		if( sub == null || !sub.isLeaf() )
		{
			throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		Object oData = sub.getLeafExpression().calculate(ctx);
		if( !( oData instanceof Sequence ) )
		{
			throw new RQException("update" + EngineMessage.get().getMessage("function.paramTypeError"));
		}
		
		sub = param.getSub(1);
		if( sub == null || !sub.isLeaf() )
		{
			throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
		}
		
		// The table name is the identifier text of the expression, not a computed value.
		String tablename = sub.getLeafExpression().getIdentifierName();
		String[] fields = new String[size - 2];
		Expression[] exps = new Expression[size - 2];
		
		// i walks the parameters from the third on while c indexes the field arrays;
		// update(A,T,name,age:x+1) gives size 4, fields {name, age} and exps {expression name,
		// x+1}.
		for( int i = 2, c = 0; i < size; ++i, ++c )
		{
			sub = param.getSub(i);
			if( sub == null )
			{
				throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
			}
			
			if( sub.isLeaf() )
			{
				// A bare field gets an expression of the same name, so its value is read from the
				// like-named field.
				fields[c] = sub.getLeafExpression().getIdentifierName();
				exps[c] = new Expression(ctx, fields[c]);
			}
			else
			{			
				// The non-leaf form is field:expression and must split into exactly two parts.
				if( sub.getSubSize() != 2 )
				{
					throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
				}
				
				IParam left = sub.getSub( 0 );
				IParam right = sub.getSub( 1 );
				
				if( left == null || right == null )
				{
					throw new RQException("update" + EngineMessage.get().getMessage("function.invalidParam"));
				}
				
				fields[c] = left.getLeafExpression().getIdentifierName();
				exps[c] = right.getLeafExpression();
			}
		}
		
		// cols is derived from the field names, while the fields array is still passed next to it.
		cols = KeyWord.parseStringOptions(fields);
		dbObj.update( (Sequence) oData, tablename, fields, cols, exps, option, ctx );
		return null;
	}
}
