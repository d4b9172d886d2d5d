/*
 * Evaluates left first; || skips right when left is true, and Not.isTrue treats null as false.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;

/**
 * 逻辑或a||b，a为真时不计算b
 *
 */
public class Or extends Node {
	protected int getPriority() {
		return PRI_OR;
	}

	public Object calculate(Context ctx) {
		return Boolean.valueOf(Not.isTrue(left.calculate(ctx)) || Not.isTrue(right.calculate(ctx)));
	}
}
