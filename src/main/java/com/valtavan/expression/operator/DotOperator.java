/*
 * Evaluates the left operand on every call and sets it on the right node before calculating or
 * assigning through that node. The right node relies on this order to know its object.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;

/**
 * 成员运算a.b：b为成员函数、字段或#等，计算时先把a的值交给b
 *
 */
public class DotOperator extends Node {
	public Object calculate(Context ctx) {
		right.setDotLeftObject(left.calculate(ctx));
		return right.calculate(ctx);
	}

	/**
	 * 给成员赋值，如~.amount=0
	 */
	public Object assign(Object value, Context ctx) {
		right.setDotLeftObject(left.calculate(ctx));
		return right.assign(value, ctx);
	}

	/**
	 * 成员要到计算时才知道左侧对象，只优化运算对象
	 */
	public Node optimize(Context ctx) {
		left = left.optimize(ctx);
		right = right.optimize(ctx);
		return this;
	}
}
