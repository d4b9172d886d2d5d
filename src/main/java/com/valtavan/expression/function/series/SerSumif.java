/*
 * Sums the members of the source series that pass a filter. The ';' form takes an optional value
 * expression before the semicolon and a filter after it. The filter goes through selectSeries,
 * which delegates to Sequence.select. Every other form is read as x==v pairs by
 * selectByConditions, which finds matching positions in the first x and narrows them pair by pair
 * with matchPositions. Both selectors take the caller's name for error messages and are
 * package-visible.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * sumif(y,x;f)
 * 序列求和
 * sumif(y,;x)
 * 序列求和
 * sumif(y, x1==v1, x2==v2...)
 * 序列中满足给定条件的所有成员之和
 *
 */
public class SerSumif extends SeriesFunction{
	/**
	 * 从已有位置中筛选出src在该位置上与obj匹配的位置，obj为序列时按连续成员匹配
	 */
	private static Sequence matchPositions(Sequence src, Object obj, Sequence pos) {
		// Positions are 1-based and are read as Numbers. The kept position objects are added to
		// result unchanged.
		int dsize = pos.length();
		int count = src.length();
		Sequence result = new Sequence(dsize);
		
		if (obj instanceof Sequence) {
			Sequence seq = (Sequence) obj;
			int size = seq.length();
			// end is the last start at which all size members still fit. For example, with count 5
			// and size 2, end is 4.
			int end = count - size + 1;
			
			for (int i = 1; i <= dsize; ++i) {
				Number curDot = (Number) pos.get(i);
				int cur = curDot.intValue();
				
				// The loop stops at the first position past the limit, so any later positions are
				// never examined. This only works when the positions are in ascending order.
				if (cur > end) {
					break;
				}
				
				// For src [1,2,3,2,3], obj [2,3] and pos [2,3,4], this keeps positions 2 and 4 and
				// drops 3.
				int next = cur;
				int c = 1;
				for (; c <= size; ++c, ++next) {
					if (!Variant.isEquals(src.get(next), seq.get(c))) {
						break;
					}
				}
				
				// c exceeds size only when the inner loop compared every member without breaking.
				if (c > size) {
					result.add(curDot);
				}
			}
		} else {
			for (int i = 1; i <= dsize; ++i) {
				Number curDot = (Number) pos.get(i);
				int cur = curDot.intValue();
				
				if (cur > count) {
					break;
				}
				
				if (Variant.isEquals(src.get(cur), obj)) {
					result.add(curDot);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * sumif(y, exp)
	 * 选出y中满足表达式exp条件的成员
	 * @param src 源序列
	 * @param param 表达式
	 * @param opt 选项
	 * @param ctx 计算上下文
	 * @return 序列
	 */
	static Sequence selectSeries(String funcName, Sequence src, IParam param,
							String opt, Context ctx) {
		// A null parameter, a single leaf and a list of pairs map to the three select overloads.
		// The pair form has its values evaluated first.
		Object expVal;
		if (param == null) {
			expVal = src.select(null, opt, ctx);
		} else if (param.isLeaf()) {
			Expression valueExp = param.getLeafExpression();
			expVal = src.select(valueExp, opt, ctx);
		} else {
			ParamInfo2 pi = ParamInfo2.parse(param, funcName, true, true);
			Expression []exps1 = pi.getExpressions1();
			Object []values2 = pi.getValues2(ctx);
			expVal = src.select(exps1, values2, opt, ctx);
		}

		// A non-sequence result is wrapped in a one-member sequence, so callers can always run
		// calc and sum on the return value.
		if (expVal instanceof Sequence) {
			return (Sequence)expVal;
		} else {
			Sequence st = new Sequence(1);
			st.add(expVal);
			return st;
		}
	}
	
	static Sequence selectByConditions(String funcName, Sequence src, IParam param,
							String opt, Context ctx) {
		// pos is always called with option "a" and its result is treated as a sequence of
		// positions. A 'b' in the caller's option is carried over as "ab".
		String option = "a";
		if (opt != null && opt.indexOf('b') != -1) {
			option = "ab";
		}

		ParamInfo2 pi = ParamInfo2.parse(param, funcName, true, true);
		Expression []exps1 = pi.getExpressions1();
		int count = exps1.length;
		
		Sequence []srcs = new Sequence[count];
		// Every x must evaluate to a Sequence. Matching is by position, so each x is aligned with
		// the source series member at the same index.
		for (int c = 0; c < count; ++c) {
			Object obj = exps1[c].calculate(ctx);
			if (!(obj instanceof Sequence)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(funcName + mm.getMessage("function.paramTypeError"));
			}

			srcs[c] = (Sequence) obj;
		}

		Object []values2 = pi.getValues2(ctx);
		// The first pair seeds the candidate positions. Each later pair can only remove positions,
		// and an empty result is returned as soon as it appears.
		Sequence pos = (Sequence) srcs[0].pos(values2[0], option);
		if (pos.length() == 0) {
			return pos;
		}
		
		for (int i = 1; i < count; ++i) {
			pos = matchPositions(srcs[i], values2[i], pos);
			if (pos.length() == 0) {
				return pos;
			}
		}
		
		// The surviving positions pick the corresponding members of the source series.
		return src.get(pos);
	}
	
	/**
	 * 序列中满足条件的所有成员之和
	 * @param ctx 计算上下文
	 * @return 求和结果
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sumif" + mm.getMessage("function.missingParam"));
		}

		// The ';' form needs exactly two parts. The first may be empty, or else must be a single
		// leaf giving the value to sum; the second is the filter.
		if (param.getType() == ';') { // sumif(y,;x)
			if (param.getSubSize() != 2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("sumif" + mm.getMessage("function.invalidParam"));
			}

			Expression sumExp = null;
			IParam sub = param.getSub(0);
			if (sub != null) {
				if (!sub.isLeaf()) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("sumif" + mm.getMessage("function.invalidParam"));
				}
				
				sumExp = sub.getLeafExpression();
			}
			
			Sequence seq = selectSeries("sumif", srcSeries, param.getSub(1), option, ctx);
			return seq.calc(sumExp, ctx).sum();
		} else {
			return selectByConditions("sumif", srcSeries, param, option, ctx).sum();
		}
	}
}
