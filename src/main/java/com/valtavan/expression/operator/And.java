/*
 * Evaluates left first; && skips right when left is false, and each side must be null or Boolean,
 * as checked by Not.isTrue.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;

/**
 * 逻辑与a&&b，a为假时不计算b
 *
 */
public class And extends Node {
	protected int getPriority() {
		return PRI_AND;
	}

	public Object calculate(Context ctx) {
		return Boolean.valueOf(Not.isTrue(left.calculate(ctx)) && Not.isTrue(right.calculate(ctx)));
	}
}
