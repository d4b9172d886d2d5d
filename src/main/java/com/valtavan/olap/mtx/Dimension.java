/*
 * Describes one dimension of an old-format matrix by name, definition kind and definition object.
 * It computes its dimension table by converting itself once to a new-format dimension and
 * delegating to that.
 */
package com.valtavan.olap.mtx;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 旧格式矩阵的维：名称及维表定义
 * 维表定义的种类：0序列，1表达式，3简单维（维表仍为序列或表达式，源表字段直接对应维的主键）
 */
public class Dimension implements Externalizable {
	private String name;
	private byte type; // 维表定义的种类
	private Object hObject; // 维表定义，序列或表达式串
	/**
	 * Cache of the converted dimension. setName and setHObject clear it, and it is transient, so a
	 * deserialized instance converts again on first use.
	 */
	private transient com.valtavan.olap.mtxg.Dimension mtxgDim; // 按新格式计算维表
	private static final long serialVersionUID = 1L;

	public Dimension() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		mtxgDim = null;
	}

	public byte getType() {
		return type;
	}

	public Object getHObject() {
		return hObject;
	}

	public void setHObject(byte type, Object obj) {
		this.type = type;
		this.hObject = obj;
		mtxgDim = null;
	}

	/**
	 * 计算维表
	 */
	public Sequence calcHSeries(Context ctx) {
		return convert2Mtxg().calcHSeries(ctx);
	}

	/**
	 * 取维表，算过的不再重算
	 */
	public Sequence getHSeries(Context ctx) {
		// Goes through the cached conversion, so a table already computed there is reused until
		// the name or definition changes.
		return convert2Mtxg().getHSeries(ctx);
	}

	/**
	 * 转成新格式的维，简单维的维表按序列或表达式定义
	 */
	public com.valtavan.olap.mtxg.Dimension convert2Mtxg() {
		if (mtxgDim == null) {
			com.valtavan.olap.mtxg.Dimension d = new com.valtavan.olap.mtxg.Dimension();
			d.setName(name);
			byte t = type;
			// Kind 3 becomes 0 when the definition is a Sequence and 1 otherwise; kinds 0 and 1
			// pass through unchanged.
			if (t == 3) t = hObject instanceof Sequence ? (byte) 0 : (byte) 1;
			d.setHObject(t, hObject);
			mtxgDim = d;
		}
		return mtxgDim;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		name = (String) in.readObject();
		type = in.readByte();
		hObject = in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(name);
		out.writeByte(type);
		out.writeObject(hObject);
	}
}
