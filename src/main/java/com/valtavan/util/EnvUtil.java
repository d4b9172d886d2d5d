package com.valtavan.util;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.ISessionFactory;
import com.valtavan.dm.Context;
import com.valtavan.dm.Env;
import com.valtavan.dm.Param;
import com.valtavan.dm.Session;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;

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
}
