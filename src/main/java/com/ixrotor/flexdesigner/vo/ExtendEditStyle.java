/*
 * Wraps one editProps string and carries it through three encodings. fillRecord and serialize move
 * it through the library's byte record. readExternal and writeExternal move it through Java object
 * streams. getConfigString renders it as text. Each reader must consume exactly what its paired
 * writer produced, which is a single string.
 */
package com.ixrotor.flexdesigner.vo;

import com.ixbeto.report4.usermodel.ICloneable;
import com.ixbeto.report4.usermodel.IRecord;
import com.ixbeto.report4.usermodel.input.IRegisterableESConfig;
import com.ixbeto.report4.util.ByteArrayInputRecord;
import com.ixbeto.report4.util.ByteArrayOutputRecord;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 扩展式输入的复杂配置类
 * 
 */
public class ExtendEditStyle implements ICloneable,Externalizable,IRecord,IRegisterableESConfig{
	
	/**
	 * The only state. It starts as null, and null passes through every encoding path below.
	 */
	private String editProps;
	/**
	 * @return the editProps
	 */
	public String getEditProps() {
		return editProps;
	}

	/**
	 * @param editProps the editProps to set
	 */
	public void setEditProps(String editProps) {
		this.editProps = editProps;
	}

	/*
	 * IRecord 接口的方法
	 */
	public void fillRecord(byte[] buf) throws IOException,
			ClassNotFoundException {
		// Reads the one string that serialize wrote. Adding fields means writing and reading them
		// in the same order in both methods.
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		this.editProps = in.readString();
		
	}

	/**
	 * 传输或导出时要序列化
	 */
	public byte[] serialize() throws IOException {
		// Builds a fresh buffer on each call, so repeated calls do not share state.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();	
		out.writeString(editProps);
		return out.toByteArray();
	}

	/**
	 * 其他式样转换为对应的配置字符串时调用
	 */
	public String getConfigString() {
		// Uses ~~ where quotes would go. For example, editProps "a" yields {~~editProps~~:~~a~~}.
		// Null concatenates as the text "null".
		String rsStr = "{~~editProps~~:~~"+this.editProps+"~~}";//以~~代替双引号
		return rsStr;
	}

	public Object deepClone() {
		// Java strings are immutable, so sharing the reference is enough to make an independent
		// copy.
		ExtendEditStyle ees = new ExtendEditStyle();
		ees.setEditProps(editProps);
		return ees;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Externalizable needs a public no-argument constructor; the implicit default constructor
		// provides it.
		this.editProps = (String)in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(editProps);
	}
}
