/*
 * Serializable bean describing a sub-report reference: id, key, name, reference kind, path kind,
 * path, resource id and a parameter list. Two methods turn the stored reference kind and path kind
 * strings into byte codes by exact string match.
 */
package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubReportInfoVO implements Serializable {
	/**
	 * Fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6581012309503513242L;
	private String id = "";
	private String key = "";
	private String name = "";
	/**
	 * With these defaults, a new instance converts to 2 in v5RefType2V4 and to 3 in v5PathType2V4.
	 */
	private String refType = "引入式";
	private String pathType = "资源列表";
	private String path = "";
	private String resID = "";

	@SuppressWarnings("unchecked")
	private List paramArrayCollection = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefType() {
		return refType;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List getParamArrayCollection() {
		return paramArrayCollection;
	}

	@SuppressWarnings("unchecked")
	public void setParamArrayCollection(List paramArrayCollection) {
		this.paramArrayCollection = paramArrayCollection;
	}

	/**
	 * Exact, case-sensitive match. "嵌入式" gives 1 and "引入式" gives 2. Anything else, including null,
	 * gives 0.
	 */
	public byte v5RefType2V4() {
		if ("嵌入式".equals(refType))
			return 1;
		else if ("引入式".equals(refType))
			return 2;
		else
			return 0;
	}

	/**
	 * "绝对路径" gives 1, "相对路径" gives 0 and "URL" gives 2. Any other value, including the default
	 * "资源列表" or null, gives 3.
	 */
	public byte v5PathType2V4() {
		if ("绝对路径".equals(pathType))
			return 1;
		else if ("相对路径".equals(pathType))
			return 0;
		else if ("URL".equals(pathType))
			return 2;
		else
			return 3;
	}

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

}
