/*
 * Defines a matrix dimension by name and a member table, given as a literal sequence, an
 * expression string or a reference to a dimension in another matrix-group file. calcHSeries
 * evaluates the definition and caches the result in a transient field that getHSeries reuses.
 * setHObject clears that cache and the sort positions. isHTableSorted sorts member positions by
 * primary key and keeps the permutation for getPSort. Only the name, definition type and
 * definition are serialized, so the cached table and sort positions are rebuilt after loading.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 矩阵的维：名称及维表（分层序列）的定义
 * 维表定义的种类：0序列，1表达式，2常量，3引用其它矩阵组的维（String[]{矩阵组文件, 维名}）；
 * 种类0、1、2时维表对象为序列或表达式串
 */
public class Dimension implements Externalizable {
	private String name;
	private byte hType; // 维表定义的种类
	private Object hObject; // 维表定义
	private transient Sequence hSeries; // 最近一次算出的维表
	private transient Sequence pSort; // 维表按主键升序排列时各成员原来的位置
	private static final long serialVersionUID = 1L;

	public Dimension() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 取维表定义，序列、表达式串或引用
	 */
	public Object getHObject() {
		return hObject;
	}

	/**
	 * 设置维表定义
	 * @param type 种类，见类说明
	 * @param obj 维表定义
	 */
	public void setHObject(byte type, Object obj) {
		// Changing the definition invalidates both cached results, so the next getHSeries
		// recomputes.
		this.hType = type;
		this.hObject = obj;
		hSeries = null;
		pSort = null;
	}

	/**
	 * 计算维表
	 * @param ctx 计算上下文，为null时用空的上下文
	 * @return 维表序列，没有定义时返回null
	 */
	public Sequence calcHSeries(Context ctx) {
		Object h = hObject;
		Sequence result;
		// A reference holds the group file path at index 0 and the dimension name at index 1. The
		// referenced file is read and its dimension computed on every call, and a chained
		// reference resolves recursively.
		if (hType == 3 && h instanceof String[]) {
			String[] ref = (String[]) h;
			Dimension src = null;
			try {
				src = MtxUtil.getDimensionByName(MTXG.readFile(ref[0]).getDimensions(), ref[1]);
			} catch (Exception e) {
				// Any read failure is wrapped in an RQException that keeps the original as its
				// cause.
				throw new RQException(e.getMessage(), e);
			}
			if (src == null) {
				throw new RQException(ref[0] + ": " + ref[1]);
			}
			result = src.calcHSeries(ctx);
		} else if (h instanceof String) {
			if (ctx == null) ctx = new Context();
			Object v = new Expression(ctx, (String) h).calculate(ctx);
			if (v != null && !(v instanceof Sequence)) {
				throw new RQException(name + ": " + h);
			}
			result = (Sequence) v;
		} else {
			// Any other definition, including null, is cast straight to Sequence, so a null
			// definition yields null.
			result = (Sequence) h;
		}
		// Every computed result replaces the cache, even when calcHSeries is called directly.
		hSeries = result;
		return result;
	}

	/**
	 * 取维表，算过的不再重算
	 */
	public Sequence getHSeries(Context ctx) {
		// A null result leaves the cache empty, so a definition that evaluates to null is
		// recomputed on every call.
		if (hSeries == null) {
			return calcHSeries(ctx);
		}
		return hSeries;
	}

	/**
	 * 判断维表是否已按主键升序排列，没排好时记下排序后各成员原来的位置，见getPSort
	 * @param ctx 计算上下文
	 */
	public boolean isHTableSorted(Context ctx) {
		// calcHSeries is called rather than getHSeries, so the table is always recomputed here.
		final Sequence h = calcHSeries(ctx);
		int len = h.length();
		DataStruct ds = h.dataStruct();
		// When there is no data structure, or no key index, whole records are compared; otherwise
		// only the key fields are compared.
		final int[] pk = ds == null ? null : ds.getPKIndex();
		// Positions run from 1 to len because members are fetched with these same values.
		Integer[] index = new Integer[len];
		for (int i = 0; i < len; i++) {
			index[i] = new Integer(i + 1);
		}

		// Arrays.sort on objects is stable, so records with equal keys keep their original order
		// and do not by themselves mark the table unsorted.
		Arrays.sort(index, new Comparator() {
			public int compare(Object o1, Object o2) {
				Record r1 = (Record) h.get(((Integer) o1).intValue());
				Record r2 = (Record) h.get(((Integer) o2).intValue());
				return pk == null ? r1.compare(r2) : r1.compare(r2, pk);
			}
		});

		// For example, keys stored in the order 30, 10, 20 sort to positions 2, 3, 1. The first
		// slot holds 2 instead of 1, so the table counts as unsorted and pSort becomes 2, 3, 1.
		boolean sorted = true;
		Sequence pos = new Sequence(len);
		for (int i = 0; i < len; i++) {
			if (index[i].intValue() != i + 1) sorted = false;
			pos.add(index[i]);
		}
		// pSort stays null when the table is already sorted, so a null getPSort means sorted or
		// not yet checked.
		pSort = sorted ? null : pos;
		return sorted;
	}

	/**
	 * 取维表按主键升序排列时各成员原来的位置，由isHTableSorted算出，已排好序时为null
	 */
	public Sequence getPSort() {
		return pSort;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		name = (String) in.readObject();
		// hType is read between the name and the definition, matching writeExternal.
		hType = in.readByte();
		hObject = in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(name);
		out.writeByte(hType);
		out.writeObject(hObject);
	}
}
