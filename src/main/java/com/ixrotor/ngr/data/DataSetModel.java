/*
 * True only for a non-null UserInfo whose user id is a non-empty string.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.mis2.access.UserInfo;

/**
 * 数据集的使用规则
 */
public class DataSetModel {

	/**
	 * 用户能否编辑数据集的SQL：只有登录用户可以
	 */
	public static boolean canEditSql(UserInfo ui) {
		return ui != null && ui.getUserId() != null && ui.getUserId().length() > 0;
	}
}
