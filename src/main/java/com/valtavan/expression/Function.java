/*
 * Base for function nodes. The option and the parameter tree are filled in after construction
 * through setOption and setParameter. Optimization and the parameter, cell and name queries all
 * delegate to that tree.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;

import java.util.Collection;

/**
 * 函数节点，如sum(x1,x2)、sort@o(x)
 * 函数由FunctionLib按函数名产生，再由表达式设置选项和参数
 */
public abstract class Function extends Node {
	protected IParam param; // 参数，没有参数时为null
	protected String option; // 选项，即函数名后@后面的串，没有时为null

	/**
	 * 设置函数的选项
	 * @param opt 选项
	 */
	public void setOption(String opt) {
		option = opt;
	}

	/**
	 * 把括号中的参数串解析成参数树，需要网格的函数覆盖此方法记下网格
	 * @param cs 网格，可为null
	 * @param ctx 计算上下文
	 * @param param 括号中的参数串
	 */
	protected void setParameter(ICellSet cs, Context ctx, String param) {
		// The text is split by semicolon, comma and colon into a tree whose leaves are
		// expressions.
		this.param = ParamParser.parse(param, cs, ctx);
	}

	/**
	 * 优化参数，参数都是常数时算出函数值作为常数
	 * @param ctx 计算上下文
	 * @return Node
	 */
	public Node optimize(Context ctx) {
		// A function with no parameters is never folded, because this branch needs a non-null
		// param.
		if (param != null && param.optimize(ctx)) {
			Object value = calculate(ctx);
			// Sequence and record results are not frozen into constants, so the function node is
			// kept.
			if (isConstValue(value)) return new Constant(value);
		}

		return this;
	}

	protected boolean containParam(String name) {
		return param != null && param.containParam(name);
	}

	protected void getUsedParams(ParamList argList, ParamList expList, ParamList resultList) {
		if (param != null) param.getUsedParams(argList, expList, resultList);
	}

	protected void getRefCells(Collection cells) {
		if (param != null) param.getRefCells(cells);
	}
}
