/*
 * Rounds a number up, to a whole number or to n decimal places, through Floor.roundTo with CEILING
 * mode.
 */
package com.valtavan.expression.function.math;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;

import java.math.RoundingMode;

/**
 * 返回不小于数字的最小整数，或者向上舍入到小数点后n位
 * ceil(x)
 * ceil(x,n)
 */
public class Ceiling extends Function {
	public Object calculate(Context ctx) {
		return Floor.roundTo("ceil", param, RoundingMode.CEILING, ctx);
	}
}
