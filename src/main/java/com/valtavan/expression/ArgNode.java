/*
 * Evaluates to whatever argument the context's compute stack currently holds, read anew each time.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;

/**
 * 取当前多步求值节点的参数
 *
 */
public class ArgNode extends Node {
	public Object calculate(Context ctx) {
		return ctx.getComputeStack().getArg();
	}
}
