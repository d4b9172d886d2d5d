package com.valtavan.util;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.ISessionFactory;
import com.valtavan.dm.Context;
import com.valtavan.dm.Env;
import com.valtavan.dm.Param;
import com.valtavan.dm.Session;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

/**
 * 在计算上下文中按名字找参数、表、网格和会话工厂
 */
public class EnvUtil {
	private EnvUtil() {
	}

	/**
	 * 按名字取网格，在上下文的工作簿中找
	 * @param name 网格名
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static ICellSet getCellSet(String name, Context ctx) {
		Session session = ctx == null ? null : ctx.getSession();
		return session == null ? null : session.getCellSet(name);
	}

	/**
	 * 取网格在上下文的工作簿中的名字
	 * @param cs 网格
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static String getCellSetName(ICellSet cs, Context ctx) {
		Session session = ctx == null ? null : ctx.getSession();
		return session == null ? null : session.getCellSetName(cs);
	}

	/**
	 * 按数据源名取会话工厂：先在上下文中找，再在环境中找
	 * @param name 数据源名
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static ISessionFactory getDBSessionFactory(String name, Context ctx) {
		ISessionFactory factory = ctx == null ? null : ctx.getDBSessionFactory(name);
		return factory == null ? Env.getDBSessionFactory(name) : factory;
	}

	/**
	 * 按名字取参数：依次在上下文（及其父上下文）、工作簿、工作簿的各个空间中找
	 * @param name 参数名
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static Param getParam(String name, Context ctx) {
		if (ctx == null) return null;
		Param p = ctx.getParam(name);
		if (p != null) return p;

		Session session = ctx.getSession();
		if (session != null && (p = session.getParam(name)) != null) return p;

		SpaceManager sm = ctx.getSemantics();
		return sm == null ? null : sm.getParam(name);
	}

	/**
	 * 按名字取表，名字以'@'开头时表示网格名
	 * @param name 表名
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static Table getTable(String name, Context ctx) {
		Session session = ctx == null ? null : ctx.getSession();
		return session == null ? null : session.getTable(name, ctx);
	}

	/**
	 * 取表在上下文的工作簿中的名字
	 * @param table 表
	 * @param ctx 计算上下文
	 * @return 找不到返回null
	 */
	public static String getTableName(Table table, Context ctx) {
		Session session = ctx == null ? null : ctx.getSession();
		return session == null ? null : session.getTableName(table);
	}
	/**
	 * 取表达式参数的计算值
	 * @param name 参数名
	 * @param ctx 计算上下文
	 * @return Object
	 * @throws RQException 找不到参数时
	 */
	public static Object getExpParamValue(String name, Context ctx) {
		Param p = getParam(name, ctx);
		if (p == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownSymbol") + name);
		}
		return p.getCalcValue(ctx);
	}

	/**
	 * 计算表达式串
	 * @param exp 表达式串
	 * @param cs 网格，用于解析单元格引用
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public static Object evaluate(String exp, ICellSet cs, Context ctx) {
		return new Expression(cs, ctx, exp).calculate(ctx);
	}

	/**
	 * 在另一个网格中计算表达式串
	 * @param exp 表达式串
	 * @param cs 缺省的网格
	 * @param ctx 计算上下文
	 * @param csObj 网格或网格名，为null时用cs
	 * @return Object
	 */
	public static Object evaluate(String exp, ICellSet cs, Context ctx, Object csObj) {
		if (csObj instanceof ICellSet) {
			cs = (ICellSet)csObj;
		} else if (csObj instanceof String) {
			cs = getCellSet((String)csObj, ctx);
			if (cs == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("eval" + mm.getMessage("function.invalidParam"));
			}
		} else if (csObj != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("eval" + mm.getMessage("function.paramTypeError"));
		}
		return evaluate(exp, cs, ctx);
	}
}
