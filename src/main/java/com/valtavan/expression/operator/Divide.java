/*
 * Delegates a/b to Variant.divide, evaluating left before right, at the same priority as * and %.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 除法运算a/b，整数相除的结果为浮点数，任一个为null时结果为null
 *
 */
public class Divide extends Node {
	protected int getPriority() {
		return PRI_MUL;
	}

	public Object calculate(Context ctx) {
		return Variant.divide(left.calculate(ctx), right.calculate(ctx));
	}
}
