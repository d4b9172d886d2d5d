/*
 * Hands out a new NGRAliasManager on each call, and each one holds its own connection.
 */
package com.ixrotor.ngr.alias;

/**
 * 取别名查询对象
 */
public class AliasManagerUtils {

	/**
	 * 新建一个别名查询对象，用完后调用其 release()
	 */
	public static IAliasManager newAliasManager() {
		return new NGRAliasManager();
	}
}
