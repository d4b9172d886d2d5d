/*
 * Creates an empty table whose field names are the arguments' identifier names; the arguments are
 * not evaluated. The u option gives a UPTable built over a DataStruct of those names; otherwise a
 * plain Table is returned.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Table;
import com.valtavan.dm.UPTable;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 集算表达式create函数，用于创建表
 *
 */
public class Create extends Function {
	/**
	 * 返回以指定字段名创建的表对象
	 * @param ctx Context 计算上下文
	 * @return Object 结果
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("create" + mm.getMessage("function.missingParam"));
		}
		
		ArrayList<Expression> list = new ArrayList<Expression>();
		param.getAllLeafExpression(list);
		int size = list.size();
		String []expNames = new String[size];
		
		for (int i = 0; i < size; ++i) {
			Expression exp = list.get(i);
			if (exp != null) {
				// An empty slot leaves a null name at that field position; the field count still
				// equals the slot count.
				expNames[i] = exp.getIdentifierName();
			}
		}
		
		// Option u may appear anywhere in the option string.
		if (option != null && option.indexOf('u') != -1) {
			return new UPTable(new DataStruct(expNames));
		} else {
			return new Table(expNames);
		}
	}

	/**
	 * Parameters are not optimized, because they are read only as names and never evaluated.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
