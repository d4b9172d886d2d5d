/*
 * Member functions optimize only their parameter tree, when one is present, and always return
 * themselves.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;

/**
 * 成员函数
 * 
 */
public abstract class MemberFunction extends Function {
	
	public Node optimize(Context ctx) {
		if (param != null) {
			param.optimize(ctx);
		}
		
		return this;
	}
}
