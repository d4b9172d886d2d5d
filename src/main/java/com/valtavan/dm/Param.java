package com.valtavan.dm;

import com.valtavan.expression.Expression;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 参数：有名字、种类和值
 * 种类：0变量，1参数（由用户输入，值为串），2表达式参数（值为表达式串，编辑值可为ComputeTable，
 * 算出的值为计算值），3常量
 */
public class Param implements Externalizable {
	private static final long serialVersionUID = 83886081L;
	private static byte VERSION = 1;

	/** 变量 */
	public static final byte VAR = 0;
	/** 参数，由用户输入 */
	public static final byte ARG = 1;
	/** 表达式参数 */
	public static final byte EXP = 2;
	/** 常量 */
	public static final byte CONST = 3;

	private String name; // 参数名
	private byte kind = VAR; // 种类
	private Object value; // 值，表达式参数时为表达式串
	private Object editValue; // 编辑值，如ComputeTable
	private transient Object calcValue; // 表达式参数算出的值，不保存

	/**
	 * Externalizable接口所需
	 */
	public Param() {
	}

	/**
	 * 构造函数
	 * @param name 参数名
	 * @param kind 种类
	 * @param value 值
	 */
	public Param(String name, byte kind, Object value) {
		this.name = name;
		this.kind = kind;
		this.value = value;
	}

	/**
	 * 复制参数的定义，不复制计算值
	 * @param param Param
	 */
	public Param(Param param) {
		this.name = param.name;
		this.kind = param.kind;
		this.value = param.value;
		this.editValue = param.editValue;
	}

	/**
	 * 取编辑值
	 * @return Object
	 */
	public Object getEditValue() {
		return editValue;
	}

	/**
	 * 取种类
	 * @return byte
	 */
	public byte getKind() {
		return kind;
	}

	/**
	 * 取参数名
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 取值
	 * @return Object
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 取计算值：表达式参数为其表达式算出的值，第一次取时计算；其它参数为其值
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public Object getCalcValue(Context ctx) {
		if (kind != EXP) return value;
		if (calcValue == null && value instanceof String) {
			calcValue = new Expression(ctx, (String)value).calculate(ctx);
		}
		return calcValue;
	}

	/**
	 * 设置表达式参数算出的值
	 * @param calcValue Object
	 */
	public void setCalcValue(Object calcValue) {
		this.calcValue = calcValue;
	}

	/**
	 * 设置编辑值
	 * @param editValue Object
	 */
	public void setEditValue(Object editValue) {
		this.editValue = editValue;
	}

	/**
	 * 设置参数名
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置值，已算出的值随之作废
	 * @param value Object
	 */
	public void setValue(Object value) {
		this.value = value;
		this.calcValue = null;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号
		name = (String)in.readObject();
		kind = in.readByte();
		value = in.readObject();
		editValue = in.readObject();
	}

	/**
	 * 写出对象
	 * @param out 对象输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeObject(name);
		out.writeByte(kind);
		out.writeObject(value);
		out.writeObject(editValue);
	}
}
