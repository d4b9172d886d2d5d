/*
 * Calculates the right side and hands the value to the left node's assign, whose return value
 * becomes the result.
 */
package com.valtavan.expression.operator;

import com.valtavan.dm.Context;
import com.valtavan.expression.Node;

/**
 * 赋值运算a=b，把b的值赋给a（变量、字段、单元格或当前成员），返回所赋的值
 *
 */
public class Assign extends Node {
	protected int getPriority() {
		return PRI_ASSIGN;
	}

	public Object calculate(Context ctx) {
		return left.assign(right.calculate(ctx), ctx);
	}

	/**
	 * 赋值有副作用，只优化右侧
	 */
	public Node optimize(Context ctx) {
		right = right.optimize(ctx);
		return this;
	}
}
