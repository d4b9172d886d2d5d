/*
 * Keeps a report's parameters in an ordered list that only grows; entries are appended either as a
 * ready Param or as nine separate fields, and are read back by zero-based position or by name.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报表的参数表
 */
public class ParamMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Param> params = new ArrayList<Param>();

	public void addParam(Param param) {
		params.add(param);
	}

	/**
	 * Builds a new Param from the arguments and appends it, with no check for an existing name.
	 */
	public void addParam(String name, String desc, byte paramType, byte dataType, short precision,
			short scale, boolean nullable, String format, String value) {
		Param p = new Param();
		p.setParamName(name);
		p.setDescription(desc);
		p.setParamType(paramType);
		p.setDataType(dataType);
		p.setPrecision(precision);
		p.setScale(scale);
		p.setNullable(nullable);
		p.setFormat(format);
		p.setValue(value);
		params.add(p);
	}

	public int getParamCount() {
		return params.size();
	}

	public Param getParam(int i) {
		return params.get(i);
	}

	/**
	 * 按名称取参数，没有时返回null；同名参数取第一个
	 */
	public Param getParam(String name) {
		for (Param p : params) {
			// Entries with a null name are skipped, so calling this with a null name finds nothing
			// and returns null.
			if (p.getParamName() != null && p.getParamName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
