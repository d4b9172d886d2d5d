/*
 * Answers the designer's licence questions by XOR-ing its key with the report licence id, or with
 * 0 when the checks on Sequence fail.
 */
package com.ixrotor.utils;

import com.valtavan.dm.Sequence;

/**
 * 设计器的授权检查：按报表的授权（产品4，由SecurityInitializer在应用启动时读入）回答设计器的询问。
 * 设计器每次询问带一个随机数key，应答是key与授权号的异或，设计器据此确认服务器有授权；
 * 没有在效期内的授权或授权不含所问的功能点时应答0。
 */
public class AuthorizationUtils {

	/** 报表在授权库中的产品号 */
	private static final byte REPORT = 4;

	/**
	 * 握手：有在效期内的报表授权时返回key与授权号的异或，否则返回0
	 */
	public static int shake(int key) {
		// A negative type from Sequence counts as no licence.
		if (Sequence.getType(REPORT) < 0) {
			return 0;
		}
		return key ^ Sequence.getLicID(REPORT);
	}

	/**
	 * 功能点检查：报表授权含功能点funcID时返回握手应答，否则返回0
	 */
	public static int check(int key, byte funcID) {
		// The feature check runs first; when the feature is present the result equals shake(key).
		if (!Sequence.getFunctionPoint(REPORT, funcID)) {
			return 0;
		}
		return shake(key);
	}
}
