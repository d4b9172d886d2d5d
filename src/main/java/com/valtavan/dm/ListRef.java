package com.valtavan.dm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 列表编辑引用：序列表达式算出一个表，一个代码列，多个显示列
 */
public class ListRef extends EditRef {
	private static final long serialVersionUID = 83886594L;

	private String seriesExp; // 序列表达式
	private String codeColName; // 代码列名
	private String[] dispColNames; // 显示列名

	private static byte VERSION = 1;

	public ListRef() {}

	/**
	 * 取代码列名
	 * @return String
	 */
	public String getCodeColName() {
		return codeColName;
	}

	/**
	 * 取显示列名
	 * @return String[]
	 */
	public String[] getDispColNames() {
		return dispColNames;
	}

	/**
	 * 取序列表达式
	 * @return String
	 */
	public String getSeriesExp() {
		return seriesExp;
	}

	/**
	 * 取类型
	 * @return byte
	 */
	public byte getType() {
		return 1;
	}

	/**
	 * 设置代码列
	 * @param name String
	 */
	public void setCodeColName(String name) {
		codeColName = name;
	}

	/**
	 * 设置显示列
	 * @param colNames 显示列名
	 */
	public void setDispColNames(String[] colNames) {
		dispColNames = colNames;
	}

	/**
	 * 设置序列表达式
	 * @param exp String
	 */
	public void setSeriesExp(String exp) {
		seriesExp = exp;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		// 引用名由EditRefList读写
		seriesExp = (String)in.readObject();
		codeColName = (String)in.readObject();
		dispColNames = (String[])in.readObject();
	}

	/**
	 * 写出对象
	 * @param out 对象输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号

		out.writeObject(seriesExp);
		out.writeObject(codeColName);
		out.writeObject(dispColNames);
	}
}
