/*
 * Is true when Variant.compare with flag true gives zero or less; for example 2<=2 compares to 0
 * and is true.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 比较运算a<=b
 *
 */
public class NotGreater extends Node {
	protected int getPriority() {
		return PRI_CMP;
	}

	public Object calculate(Context ctx) {
		return Boolean.valueOf(Variant.compare(left.calculate(ctx), right.calculate(ctx), true) <= 0);
	}
}
