/*
 * Delegates a*b to Variant.multiply, evaluating left before right, at the same priority as / and
 * %.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 乘法运算a*b，任一个为null时结果为null
 *
 */
public class Multiply extends Node {
	protected int getPriority() {
		return PRI_MUL;
	}

	public Object calculate(Context ctx) {
		return Variant.multiply(left.calculate(ctx), right.calculate(ctx));
	}
}
