package com.valtavan.expression.function.convert;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.util.Variant;

import java.math.BigDecimal;

/**
 * 把数或像数的串转成十进制数
 * decimal(x)
 */
public class ToBigDecimal extends Function {
	public Object calculate(Context ctx) {
		Number n = ToNumber.toNumber("decimal", param, ctx);
		if (n == null || n instanceof BigDecimal) {
			return n;
		}

		// Built from the display string, so decimal(0.1) is exactly 0.1 and not the binary
		// value of the double.
		return new BigDecimal(Variant.toString(n));
	}
}
