package com.valtavan.common;

/**
 * 数据库会话工厂
 */
public interface ISessionFactory {
	/**
	 * 取一个新的数据库会话，用完由调用者关闭
	 * @return DBSession
	 * @throws Exception
	 */
	public DBSession getSession() throws Exception;
}
