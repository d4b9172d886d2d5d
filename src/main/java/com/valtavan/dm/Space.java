package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 保存参数表、编辑引用列表和数据字典等公共信息
 */
public class Space implements Externalizable {
	private static final long serialVersionUID = 0x01;
	
	private ParamList paramList; 	// 参数表
	private EditRefList editRefList; 	// 编辑器引用列表
	private Dictionary dictionary; 		// 数据字典


	/**
	 * Written as the first byte of the stream; readExternal does not check it.
	 */
	private static byte VERSION = 3;

	/**
	 * Externalizable接口所需
	 */
	public Space() {
	}

	/**
	 * 构造函数
	 * @param paramList ParamList
	 * @param editRefList EditRefList
	 * @param dictionary Dictionary
	 */
	public Space(ParamList paramList, EditRefList editRefList, Dictionary dictionary) {
		this.paramList = paramList;
		this.editRefList = editRefList;
		this.dictionary = dictionary;
	}

	/**
	 * 获取所有用到的arg来源的参数
	 * @param argList 需要填入的参数列表 paramList
	 */
	public void getAllArguments(ParamList argList) {
		// Any of the three fields may be null. The lookups then return null and the collectors add
		// nothing.
		if (paramList == null) return;
		paramList.getAllArguments(argList);
	}

	/**
	 * 取所有的常量参数
	 * @param constList
	 */
	public void getAllConsts(ParamList constList) {
		if (paramList == null) return;
		paramList.getAllConsts(constList);
	}

	/**
	 * 找出所有的表达式参数
	 * @param paramList 参数列表
	 */
	public void getAllExpParams(ParamList paramList) {
		if (this.paramList == null) return;
		this.paramList.getAllExpParams(paramList);
	}

	/**
	 * 取数据字典
	 * @return
	 */
	public Dictionary getDictionary() {
		return dictionary;
	}

	/**
	 * 根据名字取编辑引用
	 * @param name 引用名 String
	 * @return 编辑引用 EditRef
	 */
	public EditRef getEditRef(String name) {
		if (editRefList == null) return null;
		return editRefList.get(name);
	}

	/**
	 * 取引用列表
	 * @return
	 */
	public EditRefList getEditRefList() {
		return editRefList;
	}

	/**
	 * 根据名字取参数
	 * @param name 参数名
	 * @return Param
	 */
	public Param getParam(String name) {
		if (paramList == null) return null;
		return paramList.get(name);
	}

	/**
	 * 取参数列表
	 * @return
	 */
	public ParamList getParamList() {
		return paramList;
	}

	/**
	 * 返回指定参数的值
	 * @param name 参数名
	 * @return 成功返回参数的值，否则返回null
	 */
	public Object getParamValue(String name) {
		// Returns the stored value from getValue, not a calculated value.
		if (paramList == null) return null;
		Param p = paramList.get(name);
		if (p == null) return null;
		else return p.getValue();
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		// Fields are read in the order writeExternal writes them, so changing one requires
		// changing the other.
		paramList = (ParamList)in.readObject();
		editRefList = (EditRefList)in.readObject();
		dictionary = (Dictionary)in.readObject();
	}

	/**
	 * 设置数据字典
	 * @param dictionary
	 */
	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * 设置引用列表
	 * @param editRefList
	 */
	public void setEditRefList(EditRefList editRefList) {
		this.editRefList = editRefList;
	}

	/**
	 * 设置参数列表
	 * @param paramList
	 */
	public void setParamList(ParamList paramList) {
		this.paramList = paramList;
	}

	public void sortAllByName() {
	}

	/**
	 * 写出对象
	 * @param out 对象输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号

		out.writeObject(paramList);
		out.writeObject(editRefList);
		out.writeObject(dictionary);
	}
}
