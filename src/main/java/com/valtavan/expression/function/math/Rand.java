/*
 * Yields a new pseudo-random double in [0, 1) on every evaluation, and optimize returns the node
 * unchanged so it is not folded into one value.
 */
package com.valtavan.expression.function.math;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;

/**
 * 生成介于0到1间的随机数
 *
 */
public class Rand extends Function {
	public Object calculate(Context ctx) {
		return new Double(Math.random());
	}

	public Node optimize(Context ctx) {		
		return this;
	}
}
