/*
 * Database settings holding a JNDI name for looking up a data source, which build a
 * JNDISessionFactory bound to themselves.
 */
package com.valtavan.common;

/**
 * 从JNDI取数据源（通常是应用服务器的连接池）的设置
 */
public class JNDIConfig extends DBInfo {
	private static final long serialVersionUID = 83886091L;

	private String jndi; // JNDI名，如java:comp/env/demo

	public JNDIConfig(int dbType) {
		super(dbType);
	}

	/**
	 * 创建从JNDI数据源取会话的工厂
	 */
	public ISessionFactory createSessionFactory() throws Exception {
		return new JNDISessionFactory(this);
	}

	public String getJNDI() {
		return jndi;
	}

	public void setJNDI(String jndi) {
		this.jndi = jndi;
	}
}
