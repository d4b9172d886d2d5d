/*
 * Evaluates left only for its side effects and discards its value, then returns right's value;
 * optimize keeps both nodes.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;

/**
 * 括号中的逗号(a,b)：先计算a，再计算b并返回b的值
 *
 */
public class Comma extends Node {
	public Object calculate(Context ctx) {
		left.calculate(ctx);
		return right.calculate(ctx);
	}

	/**
	 * 前项可能有副作用（如赋值），只优化运算对象
	 */
	public Node optimize(Context ctx) {
		left = left.optimize(ctx);
		right = right.optimize(ctx);
		return this;
	}
}
