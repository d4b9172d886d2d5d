/*
 * Raises a number to a power. A whole base with a non-negative Integer exponent is computed
 * exactly in BigInteger and narrowed to the smallest fitting type; any other numeric pair goes
 * through Math.pow.
 */
package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * 返回数字的乘幂
 * power(x,y)
 */
public class Pow extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() != 2 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("power" + mm.getMessage("function.invalidParam"));
		}

		// Both arguments are calculated before either is checked, so a null exponent still
		// evaluates the base.
		Object base = leafList.get(0).calculate(ctx);
		Object exponent = leafList.get(1).calculate(ctx);
		if (base == null || exponent == null) {
			return null;
		} else if (!(base instanceof Number) || !(exponent instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("power" + mm.getMessage("function.paramTypeError"));
		}

		// A whole base raised to a non-negative Integer stays exact: power(2,10) is the Integer
		// 1024 and power(10,20) a BigInteger. Any other pair is computed in double.
		boolean isIntBase = base instanceof Integer || base instanceof Long || base instanceof BigInteger;
		if (isIntBase && exponent instanceof Integer && ((Integer)exponent).intValue() >= 0) {
			// Short and Byte bases are not in isIntBase and take the double path.
			BigInteger b = base instanceof BigInteger ? (BigInteger)base : BigInteger.valueOf(((Number)base).longValue());
			BigInteger r = b.pow(((Integer)exponent).intValue());
			// bitLength leaves out the sign bit, so below 32 fits an int: power(-2,31) has
			// bitLength 31 and comes back as an Integer.
			if (r.bitLength() < 32) {
				return new Integer(r.intValue());
			} else if (r.bitLength() < 64) {
				return new Long(r.longValue());
			} else {
				return r;
			}
		}

		// A negative or non-Integer exponent lands here: power(2,-1) is 0.5 and power(2L,3.0) is
		// 8.0.
		return new Double(Math.pow(Variant.doubleValue(base), Variant.doubleValue(exponent)));
	}
}
