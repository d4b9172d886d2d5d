/*
 * Keeps an ordered list of Param objects with unique names, plus a flag that tells whether users
 * supply values at run time. The list and flag are written either through Externalizable or
 * through serialize and fillRecord. Each of these pairs must read back exactly what its partner
 * wrote.
 */
package com.valtavan.dm;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 参数列表，参数名不重复
 */
public class ParamList implements ICloneable, Externalizable, IRecord {
	private static final long serialVersionUID = 83886082L;
	private static byte VERSION = 1;

	private List params = new ArrayList(4); // Param
	private boolean userChangeable = true; // 运行时是否由用户输入参数值

	public ParamList() {
	}

	/**
	 * 添加参数，已有同名参数时替换它
	 * @param p Param
	 */
	public void add(Param p) {
		for (int i = 0, size = params.size(); i < size; ++i) {
			Param old = (Param)params.get(i);
			// A param whose name is null never matches, so params named null are always appended.
			// A matched param is replaced in its old position.
			if (old.getName() != null && old.getName().equals(p.getName())) {
				params.set(i, p);
				return;
			}
		}
		params.add(p);
	}

	/**
	 * 清除所有参数
	 */
	public void clear() {
		params.clear();
	}

	/**
	 * 是否包含指定参数
	 * @param p Param
	 * @return boolean
	 */
	public boolean contains(Param p) {
		// Param does not override equals, so contains and remove look for this very object, not an
		// equal one.
		return params.contains(p);
	}

	/**
	 * 返回参数个数
	 * @return int
	 */
	public int count() {
		return params.size();
	}

	/**
	 * 复制列表及其中参数的定义
	 */
	public Object deepClone() {
		ParamList pl = new ParamList();
		pl.userChangeable = userChangeable;
		for (int i = 0, size = params.size(); i < size; ++i) {
			// Each copy gets the name, kind, value and edit value but not the computed value. An
			// expression param in the clone therefore computes its value again on first use.
			pl.params.add(new Param((Param)params.get(i)));
		}
		return pl;
	}

	/**
	 * 取指定位置的参数
	 * @param index 从0开始
	 * @return Param
	 */
	public Param get(int index) {
		return (Param)params.get(index);
	}

	/**
	 * 按名字取参数
	 * @param name 参数名
	 * @return 找不到返回null
	 */
	public Param get(String name) {
		if (name == null) return null;
		for (int i = 0, size = params.size(); i < size; ++i) {
			Param p = (Param)params.get(i);
			if (name.equals(p.getName())) return p;
		}
		return null;
	}

	/**
	 * 把所有参数（种类1）填入argList
	 * @param argList ParamList
	 */
	public void getAllArguments(ParamList argList) {
		getAll(Param.ARG, argList);
	}

	/**
	 * 把所有常量填入constList
	 * @param constList ParamList
	 */
	public void getAllConsts(ParamList constList) {
		getAll(Param.CONST, constList);
	}

	/**
	 * 把所有表达式参数填入paramList
	 * @param paramList ParamList
	 */
	public void getAllExpParams(ParamList paramList) {
		getAll(Param.EXP, paramList);
	}

	// 目标列表中已有同名参数的不再加入
	private void getAll(byte kind, ParamList result) {
		for (int i = 0, size = params.size(); i < size; ++i) {
			Param p = (Param)params.get(i);
			// The same Param objects are added, not copies. Names already in result are skipped,
			// including names added earlier in this loop.
			if (p.getKind() == kind && result.get(p.getName()) == null) {
				result.params.add(p);
			}
		}
	}

	/**
	 * 取值为指定对象的参数
	 * @param value 值，比较的是对象本身
	 * @return 找不到返回null
	 */
	public Param getByValue(Object value) {
		for (int i = 0, size = params.size(); i < size; ++i) {
			Param p = (Param)params.get(i);
			// Values are compared with ==, so an equal but distinct value is not found.
			if (p.getValue() == value) return p;
		}
		return null;
	}

	/**
	 * 运行时是否由用户输入参数值，否则用参数自己的值
	 * @return boolean
	 */
	public boolean isUserChangeable() {
		return userChangeable;
	}

	/**
	 * 按名字删除参数
	 * @param name 参数名
	 * @return 删除的参数，找不到返回null
	 */
	public Param remove(String name) {
		Param p = get(name);
		if (p != null) params.remove(p);
		return p;
	}

	/**
	 * 设置运行时是否由用户输入参数值
	 * @param b boolean
	 */
	public void setUserChangeable(boolean b) {
		userChangeable = b;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号
		// The flag is read before the list, matching the order writeExternal uses after the
		// version byte.
		userChangeable = in.readBoolean();
		params = (List)in.readObject();
	}

	/**
	 * 写出对象
	 * @param out 对象输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeBoolean(userChangeable);
		out.writeObject(params);
	}

	/**
	 * 写成字节记录，格子集保存时调用
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		// Unlike writeExternal, this record has no version byte. fillRecord reads the flag and the
		// list in this same order.
		out.writeBoolean(userChangeable);
		out.writeObject(params, false);
		return out.toByteArray();
	}

	/**
	 * 由serialize写成的字节记录还原
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		userChangeable = in.readBoolean();
		params = (List)in.readObject(false);
	}
}
