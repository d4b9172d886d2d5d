/*
 * Keeps the serial-number variables of a fill-in report in three parallel lists, so index i of
 * names, initValues and types describes one variable.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 填报报表的流水号变量：名称、初值和类型
 */
public class FlowVar implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> initValues = new ArrayList<String>();
	private ArrayList<Byte> types = new ArrayList<Byte>();

	/**
	 * 设置变量，同名变量已有时替换它
	 */
	public void setVar(String name, String initValue, byte type) {
		// indexOf compares with equals, so setVar("no","1",t) after setVar("no","0",t) replaces at
		// the same index and the count stays 1; a new name is appended to all three lists, keeping
		// their lengths equal.
		int i = names.indexOf(name);
		if (i < 0) {
			names.add(name);
			initValues.add(initValue);
			types.add(Byte.valueOf(type));
		} else {
			initValues.set(i, initValue);
			types.set(i, Byte.valueOf(type));
		}
	}

	public int getVarCount() {
		return names.size();
	}

	/**
	 * Valid i runs from 0 to getVarCount()-1; other values throw IndexOutOfBoundsException.
	 */
	public String getVarName(int i) {
		return names.get(i);
	}

	public String getVarInitValue(int i) {
		return initValues.get(i);
	}

	public byte getVarType(int i) {
		return types.get(i).byteValue();
	}
}
