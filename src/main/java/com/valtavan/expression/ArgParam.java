/*
 * Looks up a named parameter through EnvUtil each time it is evaluated and returns that
 * parameter's value. Assignment is refused. Values of ARG kind that arrive as text are parsed into
 * typed values, and other values pass through unchanged. containParam and getUsedParams let
 * callers find which parameters an expression depends on.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;
import com.valtavan.util.Variant;

/**
 * 取计算栈中的参数
 *
 */
public class ArgParam extends Node {
	private String name;
	
	public ArgParam(String name) {
		this.name = name;
	}

	/**
	 * A parameter can never be an assignment target, so this always throws, with the parameter
	 * name placed before the message.
	 */
	public Object assign(Object value, Context ctx) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(name + mm.getMessage("engine.paramNotVar"));
	}

	public Object calculate(Context ctx) {
		Param param = EnvUtil.getParam(name, ctx);
		// The name is only resolved here, so an unknown name fails when the expression is
		// evaluated, not when the node is built.
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownSymbol") + name);
		}

		// An argument's value is the text typed for it, read as a cell constant: "21" is 21.
		Object value = param.getValue();
		if (param.getKind() == Param.ARG && value instanceof String) {
			return Variant.parse((String)value, true, Types.DT_DEFAULT);
		}
		return value;
	}
	
	protected boolean containParam(String paramName) {
		return paramName.equals(name);
	}
	
	/**
	 * Only argList is searched and kwList is ignored. The contains check keeps resultList free of
	 * duplicates, so a parameter referenced twice is listed once.
	 */
	protected void getUsedParams(ParamList argList, ParamList kwList, ParamList resultList) {
		Param param = argList.get(name);
		if (param != null && !resultList.contains(param)) {
			resultList.add(param);
		}
	}
}
