/*
 * A named parameter whose value is fixed at construction. Reading it returns that value, and
 * assigning to it always throws.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;
import com.valtavan.resources.EngineMessage;

/**
 * 取常数参数
 *
 */
public class ConstParam extends Node {
	private String name;
	private Object value;
	
	public ConstParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object assign(Object obj, Context ctx) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(name + mm.getMessage("engine.paramNotVar"));
	}

	public Object calculate(Context ctx) {
		return value;
	}
	
	/**
	 * Matching is by exact name.
	 */
	protected boolean containParam(String name) {
		return name.equals(this.name);
	}
	
	/**
	 * Left empty, so a constant never lands in resultList, even though containParam reports its
	 * name as used.
	 */
	protected void getUsedParams(ParamList argList, ParamList kwList, ParamList resultList) {
	}
}
