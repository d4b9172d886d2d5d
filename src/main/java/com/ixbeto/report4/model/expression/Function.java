/*
 * Bridges report custom functions and the expression engine: setParameter turns the parsed
 * parameter into paramList, one report Expression per leaf in written order, and calculate runs
 * the subclass's calculate(Context, boolean) inside a CalcContext. When the engine passes any
 * other kind of context, calculate makes a child CalcContext over an empty report Context. isInput
 * is always false on this path.
 */
package com.ixbeto.report4.model.expression;

import com.ixbeto.report4.usermodel.Context;
import com.valtavan.cellset.ICellSet;
import com.valtavan.expression.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表的自定义函数：派生类实现calculate(Context, boolean)，参数为paramList中的报表表达式（空参数为null）。
 * 函数在引擎的函数库中登记（FunctionLib.addFunction或自定义函数文件，见ReportServlet），在表达式中按登记的名字调用
 */
public abstract class Function extends com.valtavan.expression.Function {
	/** 参数表达式，按书写的次序 */
	protected List paramList = new ArrayList();

	protected void setParameter(ICellSet cs, com.valtavan.dm.Context ctx, String param) {
		super.setParameter(cs, ctx, param);
		ArrayList leaves = new ArrayList();
		if (this.param != null) {
			this.param.getAllLeafExpression(leaves);
		}
		// Rebuilt on each call, so arguments from an earlier call do not remain.
		paramList = new ArrayList(leaves.size());
		for (int i = 0; i < leaves.size(); i++) {
			com.valtavan.expression.Expression e = (com.valtavan.expression.Expression) leaves.get(i);
			paramList.add(e == null ? null : new Expression(e));
		}
	}

	/**
	 * 函数的值可能与计算环境有关，不在解析时算出
	 */
	public Node optimize(com.valtavan.dm.Context ctx) {
		if (param != null) {
			param.optimize(ctx);
		}
		return this;
	}

	public Object calculate(com.valtavan.dm.Context ctx) {
		CalcContext cc;
		if (ctx instanceof CalcContext) {
			cc = (CalcContext) ctx;
		} else {
			cc = new CalcContext(new Context(), null);
			cc.setParent(ctx);
		}
		// end sits in finally, so it pairs with begin even when the subclass throws.
		cc.begin();
		try {
			return calculate(cc.getReportContext(), false);
		} finally {
			cc.end();
		}
	}

	/**
	 * 计算函数值
	 * @param ctx 报表的计算环境
	 * @param isInput 是否是填报时的计算
	 */
	public abstract Object calculate(Context ctx, boolean isInput);
}
