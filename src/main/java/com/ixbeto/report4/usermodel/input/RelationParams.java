/*
 * Keeps parameter names and type codes in two parallel lists that addParam grows together, so
 * index i of each describes one parameter.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 更新关系的参数：参数名及其数据类型，按加入顺序
 */
public class RelationParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Byte> types = new ArrayList<Byte>();

	/**
	 * Unlike FlowVar.setVar, repeats are not merged: adding "id" twice gives a count of 2.
	 */
	public void addParam(String name, byte type) {
		names.add(name);
		types.add(Byte.valueOf(type));
	}

	public int getParamCount() {
		return names.size();
	}

	public String getParamName(int i) {
		return names.get(i);
	}

	public byte getParamType(int i) {
		return types.get(i).byteValue();
	}
}
