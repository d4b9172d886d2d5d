/*
 * Passes both sides, left evaluated first, to Variant.isEquals and wraps the result as a Boolean.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 相等运算a==b，数值按值比较，如1==1.0为真
 *
 */
public class Equals extends Node {
	protected int getPriority() {
		return PRI_EQ;
	}

	public Object calculate(Context ctx) {
		return Boolean.valueOf(Variant.isEquals(left.calculate(ctx), right.calculate(ctx)));
	}
}
