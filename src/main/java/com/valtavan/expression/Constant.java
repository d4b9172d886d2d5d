/*
 * Holds a literal value that is returned unchanged on every evaluation.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;

/**
 * 常量如1, 'abc'
 *
 */
public class Constant extends Node {
	protected Object value;
	
	public Constant(Object value) {
		this.value = value;
	}
	
	// 返回值类型：1 数据库，101 未知
	public byte calcExpValueType(Context ctx) {
		// Only a DBObject literal reports type 1, and every other value reports 101.
		if (value instanceof DBObject) {
			return 1;
		} else {
			return 101;
		}
	}
	
	public Object calculate(Context ctx) {
		return value;
	}
}
