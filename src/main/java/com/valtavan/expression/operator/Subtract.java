/*
 * Delegates a-b to Variant.subtract, evaluating left before right, at the same priority as +.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 减法运算a-b，null不参加运算
 *
 */
public class Subtract extends Node {
	protected int getPriority() {
		return PRI_ADD;
	}

	public Object calculate(Context ctx) {
		return Variant.subtract(left.calculate(ctx), right.calculate(ctx));
	}
}
