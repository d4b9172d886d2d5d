/*
 * Delegates a%b to Variant.mod, evaluating left before right, at the same priority as * and /.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.util.Variant;

/**
 * 取余运算a%b，符号同被除数，任一个为null时结果为null
 *
 */
public class Mod extends Node {
	protected int getPriority() {
		return PRI_MUL;
	}

	public Object calculate(Context ctx) {
		return Variant.mod(left.calculate(ctx), right.calculate(ctx));
	}
}
