/*
 * Transposes the source series by passing a line count to Sequence.transpose. The count must come
 * from a single expression that evaluates to a number. A missing or multi-part parameter is
 * invalid, and a non-number is a type error.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * transpose(y, n)
 * 对二维序列进行转置，按每n个成员分一条线转置
 *
 */
public class SerTranspose extends SeriesFunction{

	/**
	 * 对二维序列进行转置
	 * @param ctx 计算上下文
	 * @return 转置后的序列
	 */
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("transpose" + mm.getMessage("function.invalidParam"));
		}

		Object linesObj = param.getLeafExpression().calculate(ctx);
		if (!(linesObj instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("transpose" + mm.getMessage("function.paramTypeError"));
		}

		// Fractions are truncated by intValue, so 2.9 is passed as 2 lines.
		return srcSeries.transpose(((Number)linesObj).intValue());
	}
}
