/*
 * Turns a value into a string with Variant.format, passing an optional format string from the
 * second parameter; a null value gives null.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

/**
 * 把值转成串
 * string(x) 数不用科学计数法，日期按日期、时间或日期时间的格式
 * string(x,fmt) 数按DecimalFormat的格式，日期按SimpleDateFormat的格式
 */
public class ToString extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0 || size > 2 || leafList.get(0) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("string" + mm.getMessage("function.invalidParam"));
		}

		Object value = leafList.get(0).calculate(ctx);
		// Null returns before the format is calculated, so the format is not checked for null
		// values.
		if (value == null) {
			return null;
		}

		String fmt = null;
		// An empty or null second parameter leaves fmt null, so string(x,) formats like string(x).
		if (size == 2 && leafList.get(1) != null) {
			Object obj = leafList.get(1).calculate(ctx);
			if (obj != null && !(obj instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("string" + mm.getMessage("function.paramTypeError"));
			}
			fmt = (String)obj;
		}

		// Values that have no string form, such as sequences, use their own toString.
		return Variant.format(value, fmt);
	}
}
