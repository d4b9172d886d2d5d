/*
 * Evaluates inv by choosing a Sequence.inv overload from the argument. No argument uses the
 * sequence's own length, a number gives the target length, and a sequence of positions is passed
 * on with the option string. A non-leaf parameter or any other argument type raises an error.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 逆序列
 * P.inv() P为1..n的排列，返回其逆排列：第P(i)个成员为i
 * P.inv(n) P为1..n中的位置，返回长为n的序列，没有出现的位置为null
 * A.inv(P) 把A的第i个成员放到第P(i)个位置上，psort的结果作P时得到排好序的A；选项o：改变A
 */
public class SerInv extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.inv(srcSeries.length());
		} else if (!param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("inv" + mm.getMessage("function.invalidParam"));
		}

		Object obj = param.getLeafExpression().calculate(ctx);
		if (obj instanceof Number) {
			// intValue truncates a fractional length, so 3.7 is taken as 3.
			return srcSeries.inv(((Number)obj).intValue());
		} else if (obj instanceof Sequence) {
			return srcSeries.inv((Sequence)obj, option);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("inv" + mm.getMessage("function.paramTypeError"));
		}
	}
}
