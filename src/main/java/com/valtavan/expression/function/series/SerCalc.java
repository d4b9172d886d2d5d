/*
 * Evaluates an expression at chosen positions of the source sequence. Exactly two leaf expressions
 * are required: the first picks one position or several, and the second is computed there.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

public class SerCalc extends SeriesFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> expList = new ArrayList<Expression>(2);
		if (param != null) {
			// Leaves of the whole parameter tree are collected. A null first entry is rejected
			// below, while a null second entry is passed on to calc as is.
			param.getAllLeafExpression(expList);
		}
		
		// 只允许有两个参数
		if (expList.size() != 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("calc" + mm.getMessage("function.invalidParam"));
		}
		
		Expression valExp1 = expList.get(0);
		if (valExp1 == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("calc" + mm.getMessage("function.invalidParam"));
		}
		
		Object val1 = valExp1.calculate(ctx);
		Expression exp = expList.get(1);
		
		// A Number is truncated by intValue, so 2.9 selects position 2. A Sequence selects several
		// positions at once.
		if (val1 instanceof Number) {
			int seq = ((Number)val1).intValue();
			return srcSeries.calc(seq, exp, ctx);
		} else if (val1 instanceof Sequence) {
			Sequence seq = (Sequence)val1;
			return srcSeries.calc(seq, exp, ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("calc" + mm.getMessage("function.paramTypeError"));
		}
	}
}
