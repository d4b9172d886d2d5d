/*
 * Only the right operand is evaluated; Variant.negate gives the result.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 取负运算-a，null的负数为null
 *
 */
public class Negative extends Node {
	public Object calculate(Context ctx) {
		return Variant.negate(right.calculate(ctx));
	}
}
