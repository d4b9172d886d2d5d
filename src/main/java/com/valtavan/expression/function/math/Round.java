/*
 * Rounds a number either to a whole number or to a given count of decimal places, returning a
 * Double. The first argument must be a Number and the optional second an Integer digit count. A
 * null argument yields null instead of an error.
 */
package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 返回最接近的整数或数字的小数点上几位
 *
 */
public class Round extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		// The parameters are flattened into leaf expressions, so the size is the argument count (1
		// or 2).
		int size = leafList.size();
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("round" + mm.getMessage("function.missingParam"));
		}

		Expression exp;
		if ((exp = leafList.get(0)) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("round" + mm.getMessage("function.invalidParam"));
		}

		Object o = exp.calculate(ctx);
		if (o == null) {
			return null;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("round" + mm.getMessage("function.paramTypeError"));
		}

		// Math.round rounds halves toward positive infinity: 2.5 gives 3.0 and -2.5 gives -2.0.
		if (size == 1) {
			return new Double(Math.round(Variant.doubleValue(o)));
		}

		if ((exp = leafList.get(1)) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("round" + mm.getMessage("function.invalidParam"));
		}

		Object d = exp.calculate(ctx);
		if (d == null) {
			return null;
		} else if (!(d instanceof Integer)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("round" + mm.getMessage("function.paramTypeError"));
		}

		// A negative digit count rounds to tens, hundreds and so on: for -2 the factor is 0.01, so
		// 1234 becomes 12.34, then 12, then 1200.0.
		double factor = Math.pow(10, ((Integer)d).intValue());

		// The product is formed in BigDecimal from the value's string form. For 2.345 with 2
		// digits, 2.345 × 100.0 = 234.5, which rounds to 235 and divides back to 2.35.
		BigDecimal num1 = new BigDecimal(Variant.toString(o));
		BigDecimal num2 = new BigDecimal(Double.toString(factor));
		return new Double(Math.round(num1.multiply(num2).doubleValue()) / factor);
	}
}
