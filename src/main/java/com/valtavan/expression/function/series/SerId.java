package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 返回序列中不同的值，按首次出现的次序
 * A.id()
 * A.id(x) 返回不同的x值
 * 选项o：序列已按值排好，只与前一个值比较
 */
public class SerId extends SeriesFunction {
	public Object calculate(Context ctx) {
		Sequence values;
		if (param == null) {
			values = srcSeries;
		} else if (param.isLeaf()) {
			values = srcSeries.calc(param.getLeafExpression(), ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("id" + mm.getMessage("function.invalidParam"));
		}

		// Values are equal as in ==, so 1 and 1.0 are one value; null counts as a value too.
		boolean isOrdered = option != null && option.indexOf('o') != -1;
		int len = values.length();
		Sequence result = new Sequence();
		for (int i = 1; i <= len; ++i) {
			Object v = values.get(i);
			boolean isNew = isOrdered ? result.length() == 0 || !Variant.isEquals(result.get(result.length()), v)
				: result.firstIndexOf(v) == 0;
			if (isNew) result.add(v);
		}
		return result;
	}
}
