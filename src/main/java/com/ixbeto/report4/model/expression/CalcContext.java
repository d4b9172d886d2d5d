/*
 * Keeps a per-thread stack of contexts, so expressions built or evaluated during another
 * evaluation reuse the running context instead of making a new one. begin pushes this object and
 * end removes that same object, so the two calls must pair up, as Expression.calculate does with
 * try/finally. Subclasses supply data sets and expanded cells by overriding getVariable and
 * isDataSet.
 */
package com.ixbeto.report4.model.expression;

import com.ixbeto.report4.model.CellLocation;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.valtavan.dm.Param;

import java.util.LinkedList;
import java.util.Map;

/**
 * 报表表达式在引擎（com.valtavan.expression）中计算时的上下文：把报表的计算环境映射为引擎的变量。
 * 按名字找变量的次序：本上下文中设置的参数、报表计算环境中的参数值、报表计算时的数据集和单元格（getVariable），
 * 不在计算中时按单元格名称取给定报表的单元格的值。
 * 正在计算的上下文记在当前线程上，报表表达式和自定义函数的参数在计算中新建时取用它
 */
public class CalcContext extends com.valtavan.dm.Context {
	/** getVariable找不到变量时的返回值 */
	protected static final Object NOT_FOUND = new Object();

	/**
	 * initialValue gives each thread its own empty list, so get never returns null. The list acts
	 * as a stack: push and peek both work at its head.
	 */
	private static final ThreadLocal<LinkedList<CalcContext>> CURRENT = new ThreadLocal<LinkedList<CalcContext>>() {
		protected LinkedList<CalcContext> initialValue() {
			return new LinkedList<CalcContext>();
		}
	};

	private final Context ctx;
	private final IReport report;

	/**
	 * @param ctx 报表的计算环境，可为null
	 * @param report 单元格名称所指的报表，可为null
	 */
	public CalcContext(Context ctx, IReport report) {
		this.ctx = ctx;
		this.report = report;
	}

	/** 报表的计算环境 */
	public Context getReportContext() {
		return ctx;
	}

	/**
	 * 按名字取变量，找不到时返回null
	 */
	public Param getParam(String name) {
		// Parameters set on this engine context take precedence over every other source.
		Param p = super.getParam(name);
		if (p != null) {
			return p;
		}
		if (ctx != null) {
			Map values = ctx.getParamMap(true);
			// The check uses containsKey, not a null test on get. A parameter present with a null
			// value is still returned, and it hides any cell with the same name.
			if (values.containsKey(name)) {
				return new Param(name, Param.VAR, values.get(name));
			}
		}
		Object value = getVariable(name);
		// The NOT_FOUND sentinel separates a missing name from a cell whose value is null; only
		// the missing case returns null here.
		return value == NOT_FOUND ? null : new Param(name, Param.VAR, value);
	}

	/**
	 * 取参数以外的变量：名称是报表的单元格时取其值。报表计算时引擎覆盖此方法，给出数据集和展开后的单元格
	 * @return 没有此变量时返回NOT_FOUND
	 */
	protected Object getVariable(String name) {
		// A name is parsed as a cell only when a report is set. In a report of 10 rows and 5
		// columns, "B3" reads row 3, column 2, while "Z1" names column 26, which is above 5, so it
		// gives NOT_FOUND.
		CellLocation cl = report == null ? null : CellLocation.parse(name);
		if (cl == null || cl.getRow() < 1 || cl.getRow() > report.getRowCount() || cl.getCol() < 1
				|| cl.getCol() > report.getColCount()) {
			return NOT_FOUND;
		}
		INormalCell cell = report.getCell(cl.getRow(), cl.getCol());
		// A grid slot set to null counts as an existing cell whose value is null.
		return cell == null ? null : cell.getValue();
	}

	/**
	 * 名字是否是数据集，报表计算时引擎覆盖此方法
	 */
	protected boolean isDataSet(String name) {
		// The base version returns false, so toEngineExp adds no # suffix unless a subclass
		// recognises data sets.
		return false;
	}

	/**
	 * 取在当前线程上计算、属于报表计算环境ctx的上下文；没有时新建一个，单元格名称指report的单元格
	 */
	static CalcContext get(Context ctx, IReport report) {
		// Only the top of the stack is checked. A match needs the same report context object and,
		// when report is given, the same report. A newly made context is not pushed; that happens
		// only in begin.
		CalcContext cur = CURRENT.get().peek();
		if (cur != null && cur.ctx == ctx && (report == null || cur.report == report)) {
			return cur;
		}
		return new CalcContext(ctx, report);
	}

	/**
	 * 开始在当前线程上计算，与end成对调用
	 */
	public void begin() {
		CURRENT.get().push(this);
	}

	public void end() {
		// remove(Object) takes out the first occurrence from the head, which is the most recent
		// push of this object. The right entry therefore leaves the stack even if ends arrive out
		// of order.
		CURRENT.get().remove(this);
	}
}
