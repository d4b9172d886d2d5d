/*
 * Implements the sort function. calculate hands the source series, parsed parameter and option to
 * sortSeries, which picks one of three Sequence.sort overloads based on the shape of the
 * parameter. The static calculate(seq, expStr, ctx, opt) lets other code sort by a textual
 * expression: it parses the string first and then reuses the same dispatch.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.ParamParser;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * sort(y,[(x,t)...][;opt])
 * 对序列进行排序，返回排序结果的浅表复制
 *
 */
public class SerSort extends SeriesFunction{
	/**
	 * With no parameter the members themselves are compared. A single leaf becomes the only sort
	 * key. Any other shape is read as (x,t) pairs of a key expression and an order expression.
	 */
	private static Sequence sortSeries(Sequence seq, IParam param, Context ctx, String opt) {
		if (param == null) {
			return seq.sort(opt);
		} else if (param.isLeaf()) {
			return seq.sort(param.getLeafExpression(), opt, ctx);
		} else {
			ParamInfo2 pi = ParamInfo2.parse(param, "sort", false, false);
			Expression []exps = pi.getExpressions1();
			Expression []orderExps = pi.getExpressions2();
			int count = exps.length;
			int[] orders = new int[count];

			// Each order expression is evaluated once before sorting, so it cannot vary per
			// member. A missing order defaults to 1, and only an Integer is accepted, so 1.0
			// fails. For sort(y,(a,-1),(b)) the orders array becomes {-1,1}.
			for (int c = 0; c < count; ++c) {
				if (orderExps[c] != null) {
					Object order = orderExps[c].calculate(ctx);
					if (!(order instanceof Integer)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("sort" + mm.getMessage("function.paramTypeError"));
					}
					orders[c] = ((Integer)order).intValue();
				} else {
					orders[c] = 1;
				}
			}

			return seq.sort(exps, orders, opt, ctx);
		}
	}

	/**
	 * 对序列进行排序
	 * @param ctx 计算上下文
	 * @return 返回排序后序列
	 */
	public Object calculate(Context ctx) {
		return sortSeries(srcSeries, param, ctx, option);
	}
	
	/**
	 * 排序
	 * @param seq 源序列
	 * @param expStr 表达式
	 * @param ctx 计算上下文
	 * @param opt 选项
	 * @return 排序后序列
	 */
	public static Sequence calculate(Sequence seq, String expStr, Context ctx, String opt) {
		IParam param = ParamParser.parse(expStr, null, ctx);
		return sortSeries(seq, param, ctx, opt);
	}
}
