/*
 * Parses field:value:option triples and passes Sequence.locate the field names, the values
 * computed in the current context, the per-field option strings and the function's own option.
 */
package com.valtavan.expression.function.series;

import com.valtavan.dm.Context;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.expression.SeriesFunction;

/**
 * 返回各字段值分别等于给定值的记录的位置组成的序列
 * T.locate(F1:v1,F2:v2,...)
 * T.locate(F1:v1:opt1,...) opt为该字段的比较选项
 */
public class SerLocate extends SeriesFunction {
	public Object calculate(Context ctx) {
		ParamInfo3 pi = ParamInfo3.parse(param, "locate", true, true, false);
		String []fields = pi.getExpressionStrs1();
		Object []values = pi.getValues2(ctx);
		return srcSeries.locate(fields, values, pi.getExpressionStrs3(), option);
	}
}
