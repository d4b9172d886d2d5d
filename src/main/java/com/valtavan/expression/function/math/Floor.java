package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * 返回不大于数字的最大整数，或者向下舍入到小数点后n位
 * floor(x)
 * floor(x,n)
 */
public class Floor extends Function {
	public Object calculate(Context ctx) {
		return roundTo("floor", param, RoundingMode.FLOOR, ctx);
	}

	/**
	 * 按舍入方式把数字舍入到小数点后n位，ceil和floor共用
	 * @param fn 函数名，用于出错信息
	 * @param param 参数：数字和可省略的位数
	 * @param mode 舍入方式
	 * @param ctx 计算上下文
	 * @return 舍入后的数
	 */
	static Object roundTo(String fn, IParam param, RoundingMode mode, Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.missingParam"));
		} else if (size > 2 || leafList.get(0) == null || (size == 2 && leafList.get(1) == null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		}

		Object o = leafList.get(0).calculate(ctx);
		if (o == null) {
			return null;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}

		int digits = 0;
		if (size == 2) {
			Object d = leafList.get(1).calculate(ctx);
			if (d == null) {
				return null;
			} else if (!(d instanceof Integer)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.paramTypeError"));
			}
			digits = ((Integer)d).intValue();
		}

		// Whole numbers already sit on every boundary right of the point and come back unchanged.
		boolean isInt = o instanceof Integer || o instanceof Long || o instanceof Short ||
			o instanceof Byte || o instanceof BigInteger;
		if (isInt && digits >= 0) {
			return o;
		}

		// Scales from the decimal string so that binary error does not cross a boundary:
		// floor(0.29,2) stays 0.29 rather than dropping to 0.28. A negative count works left of
		// the point, so ceil(1201,-2) gives 1300.
		BigDecimal num = new BigDecimal(Variant.toString(o)).setScale(digits, mode);
		if (o instanceof BigDecimal) {
			return num;
		} else {
			return new Double(num.doubleValue());
		}
	}
}
