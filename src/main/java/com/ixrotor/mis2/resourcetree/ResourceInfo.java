/*
 * Wraps a ResInfo as a cache entry and adds setters that write each field into the inherited
 * values map under a fixed key, so ResInfo's own readers see what the setters store. The
 * no-argument form starts from an empty map, and the other form starts from the map that toMap()
 * returns for the given ResInfo.
 */
package com.ixrotor.mis2.resourcetree;

import com.ixbeto.mis2.sysmanage.resmanage.domain.ResInfo;

import java.util.HashMap;

/**
 * 资源缓存中的一个资源（见 ResourceCacheOperator），各项与 ResInfo 相同
 */
public class ResourceInfo extends ResInfo {

	public ResourceInfo() {
		super(new HashMap<String, Object>());
	}

	public ResourceInfo(ResInfo resInfo) {
		super(resInfo.toMap());
	}

	public void setResId(int value) {
		values.put("resID", value);
	}

	public void setResOrder(int value) {
		values.put("resOrder", value);
	}

	public void setResFatherId(int value) {
		values.put("resFatherID", value);
	}

	public void setResType(int value) {
		values.put("resType", value);
	}

	public void setResName(String value) {
		values.put("resName", value);
	}

	public void setResDes(String value) {
		values.put("resDes", value);
	}

	public void setResPath(String value) {
		values.put("resPath", value);
	}

	public void setResHasPostil(int value) {
		values.put("resHasPostil", value);
	}

	/**
	 * Writes the key resIsAbsolute, which is spelled differently from this setter's name.
	 */
	public void setResIsAbsulute(int value) {
		values.put("resIsAbsolute", value);
	}

	public void setResIsLeaf(int value) {
		values.put("resIsLeaf", value);
	}

	public void setResIsMenu(int value) {
		values.put("resIsMenu", value);
	}

	public void setResCreator(String value) {
		values.put("resCreator", value);
	}

	public void setResIsEncodePath(int value) {
		values.put("resIsEncodePath", value);
	}

	/**
	 * Writes the key resAppointResID, with a capital R in ResID.
	 */
	public void setResAppointresId(int value) {
		values.put("resAppointResID", value);
	}

	public void setResGradePath(String value) {
		values.put("resGradePath", value);
	}

	public void setResIsInherit(String value) {
		values.put("resIsInherit", value);
	}

	public void setResHasArg(int value) {
		values.put("resHasArg", value);
	}

	public void setResShowLeaf(int value) {
		values.put("resShowLeaf", value);
	}

	public void setResOpenWith(int value) {
		values.put("resOpenWith", value);
	}

	public void setResUrlTarget(String value) {
		values.put("resUrlTarget", value);
	}

	public void setResCreateDate(String value) {
		values.put("resCreateDate", value);
	}

	public void setResModifyDate(String value) {
		values.put("resModifyDate", value);
	}

	public void setResModifyUser(String value) {
		values.put("resModifyUser", value);
	}

	public void setResAlias(String value) {
		values.put("resAlias", value);
	}

	public void setResDomainId(int value) {
		values.put("resDomainID", value);
	}

	/**
	 * Writes the key serverResPath, not resServerPath.
	 */
	public void setResServerPath(String value) {
		values.put("serverResPath", value);
	}
}
