/*
 * Adds two operands, concatenating them when either is a string; in that case a null side yields
 * the other operand unchanged, so null+"a" is "a". Otherwise Variant.add does the arithmetic.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 加法运算a+b，null不参加运算；有一个是串时把两者连成串，如"a"+1为"a1"
 *
 */
public class Add extends Node {
	protected int getPriority() {
		return PRI_ADD;
	}

	public Object calculate(Context ctx) {
		Object o1 = left.calculate(ctx);
		Object o2 = right.calculate(ctx);
		if (o1 instanceof String || o2 instanceof String) {
			if (o1 == null) return o2;
			if (o2 == null) return o1;
			return Variant.toString(o1) + Variant.toString(o2);
		}
		return Variant.add(o1, o2);
	}
}
