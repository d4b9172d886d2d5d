/*
 * Evaluates "A.(...)" expressions. A single expression is computed on each member of a sequence,
 * or on a record. A ';' list of up to three parts (calculation; sort; group) runs the calculation
 * on the sequence after sorting it by the group and sort expressions, then returns the results in
 * the members' original positions.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.function.series.SerPSort;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 序列计算,如:
 * A.(x) 对A的每个成员计算x
 */
public class SeriesCalc extends UnknownMemFunction
{
	// A.(计算表达式;排序表达式;分组表达式)
	private Object calcSeries(Sequence src, Context ctx)
	{
		// An empty source yields an empty sequence before any parameter is checked.
		int size = src.length();
		if (size == 0) {
			return new Sequence();
		}

		// More than three ';' parts is rejected, as is a calculation part that is missing or not a
		// single expression.
		int p_len = param.getSubSize();
		if (p_len > 3) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("()" + mm.getMessage("function.invalidParam"));
		}

		IParam calcParam = param.getSub(0);
		if (calcParam == null || !calcParam.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("()" + mm.getMessage("function.invalidParam"));
		}

		IParam sortParam = param.getSub(1);
		// With exactly two parts there is no grouping. psort gives the sorted positions, the
		// calculation runs in that order, and inv(pos, "o") puts each result back at its member's
		// original position.
		if (p_len == 2) { // 不分组
			Sequence pos = SerPSort.psort(src, sortParam, option, ctx);
			Sequence valSeries = src.get(pos);
			Expression exp = calcParam.getLeafExpression();
			valSeries = valSeries.calc(exp, ctx);
			return valSeries.inv(pos, "o");
		} else {//带分组情况
			//先排好序，然后按分组依次算出序列，最后按原位置返回算出的序列
			Expression exp;
			//存放分组表达式
			Expression[] groupExps = toExpressions(param.getSub(2));
			int groupLen = groupExps.length;
			// Group expressions always sort ascending (op 1) and come before the order
			// expressions. This keeps each group contiguous in the sorted sequence.
			int[] groupops = new int[groupLen];
			for (int i = 0; i < groupLen; i++) {
				groupops[i] = 1;
			}
			//存放排序表达式，分组表达式在前
			Expression[] sortExps;
			int[] ops;
			if (sortParam != null) {//有排序表达式
				ParamInfo2 sortPi = ParamInfo2.parse(sortParam, "()",false, false);
				Expression[] cattrExps = sortPi.getExpressions1();
				Expression[] ops1 = sortPi.getExpressions2();
				int orderLen = cattrExps.length;
				sortExps = new Expression[groupLen + orderLen];
				ops = new int[groupLen + orderLen];
				System.arraycopy(groupExps, 0, sortExps, 0, groupLen);
				System.arraycopy(groupops, 0, ops, 0, groupLen);
				for (int icol = 0, dpos = groupLen; icol < orderLen; ++icol, ++dpos) {
					sortExps[dpos] = cattrExps[icol];
					// Each order direction is computed once in ctx and must be an Integer. An
					// absent direction defaults to 1.
					if (ops1[icol] != null) {
						Object o = ops1[icol].calculate(ctx);
						if (!(o instanceof Integer)) {
							MessageManager mm = EngineMessage.get();
							throw new RQException("()" + mm.getMessage("function.paramTypeError"));
						}
						ops[dpos] = ((Integer)o).intValue();
					} else {
						ops[dpos] = 1;
					}
				}
			} else {
				// Without a sort part, members are sorted only by the group keys.
				sortExps = groupExps;
				ops = groupops;
			}
			Sequence pos = src.psort(sortExps, ops, option, ctx);
			Sequence sequence =  src.get(pos);
			Sequence groups1 = sequence.group(groupExps, null, ctx);
			int len = groups1.length();
			   
			Sequence valSeries = new Sequence(size);
		    exp = calcParam.getLeafExpression();
			// Concatenating the per-group results must reproduce the order of the sorted sequence,
			// because inv(pos, "o") maps positions by that order.
			for (int i = 1;i <= len;i++) {
				Sequence series = (Sequence)groups1.get(i);
				valSeries.addAll(series.calc(exp, ctx));
				
			}
			return valSeries.inv(pos, "o");
		}
	}

	/**
	 * Collects every leaf expression of the parameter. A missing parameter or any empty leaf is
	 * reported as a missing parameter.
	 */
	private static Expression[] toExpressions(IParam expParam)
	{
		if (expParam == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("()" + mm.getMessage("function.missingParam"));
		}

		ArrayList<Expression> exps = new ArrayList<Expression>(4);
		expParam.getAllLeafExpression(exps);

		int size = exps.size();
		Expression[] expArray = new Expression[size];
		for (int i = 0; i < size; ++i) {
			expArray[i] = exps.get(i);
			if (expArray[i] == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("()" + mm.getMessage("function.missingParam"));
			}
		}

		return expArray;
	}

	public Object calculate(Context ctx)
	{
		if (param == null) { // a.(b) == a
			return srcObj;
		} else if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			
			if (srcObj instanceof Sequence) {
				return ((Sequence)srcObj).calc(exp, ctx);
			} else if (srcObj instanceof Record) {
				return ((Record)srcObj).calc(exp, ctx);
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
			}
		} else if (param.getType() == ';') {
			if (!(srcObj instanceof Sequence)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
			}
			return calcSeries((Sequence) srcObj, ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("()" + mm.getMessage("function.invalidParam"));
		}
	}
};
