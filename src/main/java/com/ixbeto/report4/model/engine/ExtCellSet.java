/*
 * Provides a singleton facade over the engine's per-product license queries, and every call passes
 * product code 4. get hands out the single instance only while getType(4) is non-negative. Each
 * instance method queries Sequence again rather than caching, so results follow whichever license
 * file was loaded last.
 */
package com.ixbeto.report4.model.engine;

import com.valtavan.dm.Sequence;

/**
 * 报表的授权：授权库中产品4（报表）的授权，授权文件的读入和校验由Sequence完成。
 * 版本号为授权的第0个保留值，允许导出为第0个功能点
 */
public class ExtCellSet {
	private static final byte PRODUCT = 4;
	/**
	 * The instance is created eagerly and holds no state, so sharing it is the whole of the
	 * singleton.
	 */
	private static final ExtCellSet instance = new ExtCellSet();

	private ExtCellSet() {
	}

	/**
	 * 读入报表的授权文件，不合法时抛出异常
	 * @param fileName 授权文件名
	 */
	public static void setLicenseFileName(String fileName) {
		Sequence.setLicenseFile(PRODUCT, fileName);
	}

	/**
	 * 取报表的授权，没有在效期内的授权时返回null
	 */
	public static ExtCellSet get() {
		// A negative type means no usable license. Callers must check for null before calling any
		// instance method.
		return Sequence.getType(PRODUCT) < 0 ? null : instance;
	}

	/**
	 * 是否插有加密狗；本系统不使用加密狗
	 */
	public static boolean checkDog() {
		// This is constant false, whatever the license says.
		return false;
	}

	/**
	 * 授权是否在效期内
	 */
	public boolean checkExpiration() {
		return Sequence.getType(PRODUCT) >= 0;
	}

	/**
	 * 取授权类型（0开发版、1服务器、2运行时）
	 */
	public byte getType() {
		return Sequence.getType(PRODUCT);
	}

	public byte getVersion() {
		// The reserved value is narrowed to byte; a value above 127 would wrap to a negative
		// number.
		return (byte) Sequence.getReserved(PRODUCT, 0);
	}

	public boolean getExportEnabled() {
		return Sequence.getFunctionPoint(PRODUCT, 0);
	}

	public String getPrompt() {
		return Sequence.getPrompt(PRODUCT);
	}

	public String getProductName() {
		return Sequence.getProductName(PRODUCT);
	}
}
