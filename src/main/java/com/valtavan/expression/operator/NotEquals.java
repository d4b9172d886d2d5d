/*
 * Negates Variant.isEquals on both sides, left evaluated first, at the same priority as ==.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 不等运算a!=b
 *
 */
public class NotEquals extends Node {
	protected int getPriority() {
		return PRI_EQ;
	}

	public Object calculate(Context ctx) {
		return Boolean.valueOf(!Variant.isEquals(left.calculate(ctx), right.calculate(ctx)));
	}
}
