/*
 * Records which sub-report a cell uses, by name and a byte type code, along with the arguments
 * passed to it.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 单元格的子报表属性：引用的子报表及传给它的参数
 */
public class SubRptProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private byte type;
	/**
	 * argNames[i] goes with argExps[i]; both arrays are stored as given and their lengths are not
	 * checked.
	 */
	private String[] argNames;
	private String[] argExps;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String[] getArgNames() {
		return argNames;
	}

	public void setArgNames(String[] argNames) {
		this.argNames = argNames;
	}

	public String[] getArgExps() {
		return argExps;
	}

	public void setArgExps(String[] argExps) {
		this.argExps = argExps;
	}
}
