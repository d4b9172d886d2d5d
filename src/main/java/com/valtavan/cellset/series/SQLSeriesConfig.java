package com.valtavan.cellset.series;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行SQL查询生成数据系列时的设置信息：SQL语句中的问号依次由参数表达式的值代入
 *
 */
public class SQLSeriesConfig extends ISeriesConfig {
	private static final long serialVersionUID = 1L;
	private String sql;
	private String schema;
	private String beginRow;
	private String endRow;

	/**
	 * 参数表达式串及其数据类型，两者一一对应
	 */
	private List paramExps;
	private List paramTypes;

	/**
	 * 在后面添加一个要代入SQL的参数
	 * @param exp String 参数表达式
	 * @param type byte 参数的数据类型
	 */
	public void addParam(String exp, byte type) {
		if (paramExps == null) {
			paramExps = new ArrayList(5);
			paramTypes = new ArrayList(5);
		}

		paramExps.add(exp);
		paramTypes.add(new Byte(type));
	}

	/**
	 * 清空全部参数设置
	 */
	public void clearParams() {
		if (paramExps != null) {
			paramExps.clear();
			paramTypes.clear();
		}
	}

	/**
	 * 获取起始行表达式串，以=开头时为表达式，否则为行号
	 * @return String
	 */
	public String getBeginRow() {
		return beginRow;
	}

	/**
	 * 获取截止行表达式串，以=开头时为表达式，否则为行号
	 * @return String
	 */
	public String getEndRow() {
		return endRow;
	}

	public String getFactoryClassName() {
		return "com.valtavan.cellset.series.SQLSeriesFactory";
	}

	/**
	 * 获取参数的个数
	 * @return int
	 */
	public int getParamCount() {
		if (paramExps == null) return 0;
		return paramExps.size();
	}

	/**
	 * 获取指定位置的参数的表达式
	 * @param index int 目标位置，从0开始
	 * @return String
	 */
	public String getParamExp(int index) {
		return (String) paramExps.get(index);
	}

	/**
	 * 获取指定位置的参数的数据类型
	 * @param index int 目标位置，从0开始
	 * @return byte
	 */
	public byte getParamType(int index) {
		return ((Byte) paramTypes.get(index)).byteValue();
	}

	/**
	 * 获取SQL语句所用的模式
	 * @return String
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * 返回执行的SQL语句
	 * @return String
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * Reads must mirror writeExternal: the base data, a version byte, sql, schema, the row bounds,
	 * a short count and each param's exp and type.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		in.readByte(); // 版本
		sql = (String) in.readObject();
		schema = (String) in.readObject();
		beginRow = (String) in.readObject();
		endRow = (String) in.readObject();
		int size = in.readShort();
		for (int i = 0; i < size; ++i) {
			String exp = (String) in.readObject();
			addParam(exp, in.readByte());
		}
	}

	public void setBeginRow(String expStr) {
		beginRow = expStr;
	}

	public void setEndRow(String expStr) {
		endRow = expStr;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // 版本
		out.writeObject(sql);
		out.writeObject(schema);
		out.writeObject(beginRow);
		out.writeObject(endRow);
		int size = getParamCount();
		out.writeShort(size);
		for (int i = 0; i < size; ++i) {
			out.writeObject(getParamExp(i));
			out.writeByte(getParamType(i));
		}
	}
}
