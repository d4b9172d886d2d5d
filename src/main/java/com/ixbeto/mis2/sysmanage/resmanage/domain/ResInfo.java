/*
 * Holds one resource record as a map keyed by resource-info names. The map is copied on
 * construction and again in toMap, so outside callers never hold the internal map. Typed getters
 * read single keys through stringValue and intValue, which convert whatever type the map stores.
 */
package com.ixbeto.mis2.sysmanage.resmanage.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源信息（t_res 的一行）。各项按资源信息的键存放，如 resID、resName、resFatherID、serverResPath，
 * 键和列的对应见 ResourceDAO；日期为 yyyy-MM-dd HH:mm:ss。
 */
public class ResInfo {

	protected final Map<String, Object> values;

	public ResInfo(Map<String, Object> values) {
		this.values = new HashMap<String, Object>(values);
	}

	/**
	 * 各项资源信息的副本
	 */
	public Map<String, Object> toMap() {
		// The copy is shallow: keys and values are shared, but adding or removing entries does not
		// change this record.
		return new HashMap<String, Object>(values);
	}

	public int getResID() {
		return intValue("resID");
	}

	public String getResName() {
		return stringValue("resName");
	}

	public int getResFatherID() {
		return intValue("resFatherID");
	}

	public int getResType() {
		return intValue("resType");
	}

	public String getResGradePath() {
		return stringValue("resGradePath");
	}

	public int getResOrder() {
		return intValue("resOrder");
	}

	public String getResDes() {
		return stringValue("resDes");
	}

	/**
	 * resPath and serverResPath are separate keys; the services set serverResPath from their
	 * serverPath parameter.
	 */
	public String getResPath() {
		return stringValue("resPath");
	}

	public String getResServerPath() {
		return stringValue("serverResPath");
	}

	public String getResCreator() {
		return stringValue("resCreator");
	}

	public String getResCreateDate() {
		return stringValue("resCreateDate");
	}

	public String getResModifyDate() {
		return stringValue("resModifyDate");
	}

	public String getResModifyuser() {
		return stringValue("resModifyUser");
	}

	public int getResIsInherit() {
		return intValue("resIsInherit");
	}

	public int getResIsEncodePath() {
		return intValue("resIsEncodePath");
	}

	public int getResOpenWith() {
		return intValue("resOpenWith");
	}

	public int getResHaspostil() {
		return intValue("resHasPostil");
	}

	public int getResIsAbsolute() {
		return intValue("resIsAbsolute");
	}

	public int getResIsLeaf() {
		return intValue("resIsLeaf");
	}

	public int getResIsMenu() {
		return intValue("resIsMenu");
	}

	public int getResappointResID() {
		return intValue("resAppointResID");
	}

	public int getResHasArg() {
		return intValue("resHasArg");
	}

	public int getResShowLeaf() {
		return intValue("resShowLeaf");
	}

	public String getResUrlTarget() {
		return stringValue("resUrlTarget");
	}

	public String getResAlias() {
		return stringValue("resAlias");
	}

	public int getResDomainID() {
		return intValue("resDomainID");
	}

	private String stringValue(String key) {
		// Non-string values are returned through toString, so a stored resOrder of 3 reads as "3".
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * 整数项，没有值时为0
	 */
	private int intValue(String key) {
		// Accepts a Number or numeric text: 7L gives 7, Double 2.9 gives 2, " 12 " gives 12, and
		// null or blank gives 0. Other text throws NumberFormatException.
		Object v = values.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null || "".equals(v.toString().trim()) ? 0 : Integer.parseInt(v.toString().trim());
	}
}
