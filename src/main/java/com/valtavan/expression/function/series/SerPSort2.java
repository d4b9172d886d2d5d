/*
 * Sorts through Sequence.psort2: with no parameter it sorts srcSeries itself, and with one
 * expression it sorts the sequence that calc builds from that expression over each member. With
 * several expressions they all go to srcSeries.psort2 along with ctx.
 */
package com.valtavan.expression.function.series;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;

/**
 * 序列排序
 * s.psort2()
 */
public class SerPSort2 extends SeriesFunction {
	/**
	 * 求序列的函数值
	 * @param ctx Context 计算上下文
	 * @return Object
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.psort2();
		} else if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			// The one-expression form sorts the computed values rather than the members of
			// srcSeries.
			Sequence series = srcSeries.calc(exp, ctx);
			return series.psort2();
		} else {
			ParamInfo2 pi2 = ParamInfo2.parse(param, "psort",false, false);
			Expression []exps = pi2.getExpressions1();
			return srcSeries.psort2(exps, ctx);
		}
	}
}
