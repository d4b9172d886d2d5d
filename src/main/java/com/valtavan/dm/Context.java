package com.valtavan.dm;

import com.valtavan.common.DBSession;
import com.valtavan.common.ISessionFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 计算上下文：参数、数据库会话、会话工厂、自增器和计算堆栈；
 * 参数、数据库会话、会话工厂和工作簿找不到时到父上下文中找
 */
public class Context {
	private Context parent; // 父上下文
	private Session session; // 工作簿
	private ParamList paramList; // 参数列表，加入第一个参数时创建
	private Map dbSessions; // 数据源名 -> DBSession
	private Map dbSessionFactories; // 数据源名 -> ISessionFactory
	private String defDBsessionName; // 缺省数据源名
	private Map autoIncs; // 自增器名 -> IntAutoInc
	private ComputeStack computeStack; // 计算堆栈

	public Context() {
	}

	/**
	 * 构造函数
	 * @param parent 父上下文
	 */
	public Context(Context parent) {
		this.parent = parent;
	}

	/**
	 * 构造函数
	 * @param session 工作簿
	 */
	public Context(Session session) {
		this.session = session;
	}

	/**
	 * 添加参数，已有同名参数时替换它
	 * @param p Param
	 */
	public void addParam(Param p) {
		if (paramList == null) paramList = new ParamList();
		paramList.add(p);
	}

	/**
	 * 按名字取自增器，只在本上下文中找
	 * @param name 自增器名
	 * @return 找不到返回null
	 */
	public IntAutoInc getAutoInc(String name) {
		return autoIncs == null ? null : (IntAutoInc)autoIncs.get(name);
	}

	/**
	 * 取计算堆栈，每个上下文有自己的堆栈
	 * @return ComputeStack
	 */
	public ComputeStack getComputeStack() {
		if (computeStack == null) computeStack = new ComputeStack();
		return computeStack;
	}

	/**
	 * 按数据源名取数据库会话
	 * @param name 数据源名
	 * @return 找不到返回null
	 */
	public DBSession getDBSession(String name) {
		Object dbs = dbSessions == null ? null : dbSessions.get(name);
		if (dbs == null && parent != null) return parent.getDBSession(name);
		return (DBSession)dbs;
	}

	/**
	 * 按数据源名取会话工厂
	 * @param name 数据源名
	 * @return 找不到返回null
	 */
	public ISessionFactory getDBSessionFactory(String name) {
		Object factory = dbSessionFactories == null ? null : dbSessionFactories.get(name);
		if (factory == null && parent != null) return parent.getDBSessionFactory(name);
		return (ISessionFactory)factory;
	}

	/**
	 * 取缺省数据源的数据库会话
	 * @return DBSession
	 */
	public DBSession getDefDBsession() {
		String name = getDefDBsessionName();
		return name == null ? null : getDBSession(name);
	}

	/**
	 * 取缺省数据源名
	 * @return String
	 */
	public String getDefDBsessionName() {
		if (defDBsessionName == null && parent != null) return parent.getDefDBsessionName();
		return defDBsessionName;
	}

	/**
	 * 按名字取参数
	 * @param name 参数名
	 * @return 找不到返回null
	 */
	public Param getParam(String name) {
		Param p = paramList == null ? null : paramList.get(name);
		if (p == null && parent != null) return parent.getParam(name);
		return p;
	}

	/**
	 * 取本上下文的参数列表
	 * @return 没有参数时可能为null
	 */
	public ParamList getParamList() {
		return paramList;
	}

	/**
	 * 取工作簿的空间管理器
	 * @return 没有工作簿时返回null
	 */
	public SpaceManager getSemantics() {
		Session s = getSession();
		return s == null ? null : s.getSpaceManager();
	}

	/**
	 * 取工作簿
	 * @return Session
	 */
	public Session getSession() {
		if (session == null && parent != null) return parent.getSession();
		return session;
	}

	/**
	 * 删除本上下文中的参数
	 * @param name 参数名
	 * @return 删除的参数，找不到返回null
	 */
	public Param removeParam(String name) {
		return paramList == null ? null : paramList.remove(name);
	}

	/**
	 * 设置自增器
	 * @param name 自增器名
	 * @param inc IntAutoInc
	 */
	public void setAutoInc(String name, IntAutoInc inc) {
		if (autoIncs == null) autoIncs = new HashMap();
		autoIncs.put(name, inc);
	}

	/**
	 * 设置数据库会话
	 * @param name 数据源名
	 * @param dbs DBSession
	 */
	public void setDBSession(String name, DBSession dbs) {
		if (dbSessions == null) dbSessions = new HashMap();
		dbSessions.put(name, dbs);
	}

	/**
	 * 设置会话工厂，用于连接还没有建立的数据源
	 * @param name 数据源名
	 * @param factory ISessionFactory
	 */
	public void setDBSessionFactory(String name, ISessionFactory factory) {
		if (dbSessionFactories == null) dbSessionFactories = new HashMap();
		dbSessionFactories.put(name, factory);
	}

	/**
	 * 设置缺省数据源名
	 * @param name String
	 */
	public void setDefDBsessionName(String name) {
		defDBsessionName = name;
	}

	/**
	 * 设置参数的值：本上下文没有此参数时加入一个变量，表达式参数设置的是计算值
	 * @param name 参数名
	 * @param value 值
	 */
	public void setParamValue(String name, Object value) {
		setParamValue(name, value, Param.VAR);
	}

	/**
	 * 设置参数的值：本上下文没有此参数时按指定种类加入
	 * @param name 参数名
	 * @param value 值
	 * @param kind 新加参数的种类
	 */
	public void setParamValue(String name, Object value, byte kind) {
		Param p = paramList == null ? null : paramList.get(name);
		if (p == null) {
			addParam(new Param(name, kind, value));
		} else if (p.getKind() == Param.EXP) {
			p.setCalcValue(value);
		} else {
			p.setValue(value);
		}
	}

	/**
	 * 设置父上下文
	 * @param parent Context
	 */
	public void setParent(Context parent) {
		this.parent = parent;
	}

	/**
	 * 设置工作簿
	 * @param session Session
	 */
	public void setSession(Session session) {
		this.session = session;
	}
}
