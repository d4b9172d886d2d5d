/*
 * Describes an edit reference of type 3 that pairs an SQL statement and schema name with an
 * ordered list of statement parameters, one code column and several display columns. Each
 * parameter is a ParamEntry holding an expression and a value-type byte, in a list created by the
 * first addParam call. The index-based getters and setters assume that list exists. writeExternal
 * and readExternal keep one field order: version byte, sql, schema, a short parameter count
 * followed by expression/type pairs, then the code column name and the display column array.
 */
package com.valtavan.dm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

// 一个代码列，多个显示列
public class SQLListRef extends EditRef {
	private static final long serialVersionUID = 83886600L;
	
	/**
	 * Mutable pair of a parameter expression and its value-type byte; setParamExp and setParamType
	 * change an entry in place rather than replacing it.
	 */
	private static class ParamEntry implements Cloneable {
		public String exp;
		public byte type; // 值类型
		
		public ParamEntry(String exp, byte type) {
			this.exp = exp;
			this.type = type;
		}
		
		/**
		 * Shallow copy through Object.clone; because the class implements Cloneable, the
		 * InternalError is reached only if super.clone fails.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (Exception e) {}
			
			throw new InternalError();
		}
	}
	
	private String sql;
	private String schema;
	/**
	 * Stays null until the first addParam; getParamCount reports 0 for null, and clearParams
	 * empties the list but keeps it.
	 */
	private List params; // 语句参数 ParamEntry
	
	private String codeColName;
	private String[] dispColNames;

	/**
	 * Written first by writeExternal; readExternal reads this byte and discards it.
	 */
	private static byte VERSION = 1;

	public SQLListRef() {}

	/**
	 * 添加语句参数
	 */
	public void addParam() {
		if (params == null) {
			params = new ArrayList(5);
		}

		// A new parameter starts with a null expression and type 0.
		ParamEntry pe = new ParamEntry(null, (byte) 0);
		params.add(pe);
	}

	/**
	 * 添加语句参数
	 */
	public void addParam(int index) {
		if (params == null) {
			params = new ArrayList(5);
		}

		ParamEntry pe = new ParamEntry(null, (byte) 0);
		// Follows List.add(index, e): index may range from 0 to the current size, and entries at
		// or after index shift one place right.
		params.add(index, pe);
	}

	/**
	 * 添加语句参数
	 * @param exp
	 * @param type
	 */
	public void addParam(int index, String exp, byte type) {
		if (params == null) {
			params = new ArrayList(5);
		}

		ParamEntry pe = new ParamEntry(exp, type);
		params.add(index, pe);
	}
	
	/**
	 * 添加语句参数
	 * @param exp
	 * @param type
	 */
	public void addParam(String exp, byte type) {
		if (params == null) {
			params = new ArrayList(5);
		}

		ParamEntry pe = new ParamEntry(exp, type);
		params.add(pe);
	}

	/**
	 * 清除所有语句参数
	 */
	public void clearParams() {
		if (params != null) {
			params.clear();
		}
	}

	/**
	 * 取代码列名
	 * @return
	 */
	public String getCodeColName() {
		return codeColName;
	}
	
	/**
	 * 取显示列名
	 * @return
	 */
	public String[] getDispColNames() {
		return dispColNames;
	}

	/**
	 * 取语句参数个数
	 * @return
	 */
	public int getParamCount() {
		if (params == null) {
			return 0;
		} else {
			return params.size();
		}
	}

	/**
	 * 取语句参数
	 * @param index
	 * @return
	 */
	public String getParamExp(int index) {
		// Needs at least index+1 parameters; before any addParam the list is null and the call
		// fails.
		ParamEntry pe = (ParamEntry)params.get(index);
		return pe.exp;
	}

	/**
	 * 取语句参数类型
	 * @param index
	 * @return
	 */
	public byte getParamType(int index) {
		ParamEntry pe = (ParamEntry)params.get(index);
		return pe.type;
	}

	/**
	 * 取语句
	 * @return
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * 取数据库标识
	 * @return
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * 取类型
	 * @return byte
	 */
	public byte getType() {
		// Constant kind code for this reference; TreeRef returns 2 for its kind.
		return 3;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		sql = (String)in.readObject();
		schema = (String)in.readObject();

		// Read as a short to match the writeShort in writeExternal.
		short len = in.readShort();
		// A zero count leaves params as it was instead of replacing it with an empty list.
		if (len > 0) {
			List list = new ArrayList(len);
			for (int i = 0; i < len; ++i) {
				String exp = (String)in.readObject();
				byte type = in.readByte();

				ParamEntry pe = new ParamEntry(exp, type);
				list.add(pe);
			}

			params = list;
		}
		
		codeColName = (String)in.readObject();
		dispColNames = (String[])in.readObject();
	}

	/**
	 * 删除语句参数
	 * @param index int
	 */
	public void remove(int index) {
		// Later parameters shift down by one, so their indexes drop by one after the call.
		params.remove(index);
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
	 * 设置语句参数
	 * @param index 参数序号
	 * @param exp 参数表达式
	 */
	public void setParamExp(int index, String exp) {
		ParamEntry pe = (ParamEntry)params.get(index);
		pe.exp = exp;
	}

	/**
	 * 设置语句参数类型
	 * @param index
	 * @param type
	 */
	public void setParamType(int index, byte type) {
		ParamEntry pe = (ParamEntry)params.get(index);
		pe.type = type;
	}

	/**
	 * 设置语句
	 * @param sql String
	 */
	public void setSQL(String sql) {
		this.sql = sql;
	}

	/**
	 * 设置数据库标识
	 * @param schema String
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * 写出对象
	 * @param out 数据输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号

		out.writeObject(sql);
		out.writeObject(schema);

		if (params != null) {
			List list = params;
			int len = list.size();
			// The count is written as a short, the width readExternal reads back before the
			// expression/type pairs.
			out.writeShort((short)len);
			for (int i = 0; i < len; ++i) {
				ParamEntry pe = (ParamEntry)list.get(i);
				out.writeObject(pe.exp);
				out.writeByte(pe.type);
			}
		} else {
			// A list that was never created is written as a zero count, so the reader sees no
			// parameters.
			out.writeShort(0);
		}
		
		out.writeObject(codeColName);
		out.writeObject(dispColNames);
	}
}
