/*
 * Pairs a sequence of values with a parallel list of row ranges. Index i of one matches index i of
 * the other as long as values enter only through add(value, rows).
 */
package com.ixbeto.report4.model.engine;

import com.valtavan.dm.Sequence;

import java.util.ArrayList;

/**
 * 数据集取出的一组值，每个值带有它所来自的行（同一数据集的一个范围）
 */
public class ExpandValues extends Sequence {
	private final String dataSetName;
	private final ArrayList<DataSetSeq> rows = new ArrayList<DataSetSeq>();

	ExpandValues(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	/**
	 * Appends to both lists together. Calling the inherited one-argument add instead would shift
	 * every later pairing.
	 */
	void add(Object value, DataSetSeq valueRows) {
		add(value);
		rows.add(valueRows);
	}

	/** 值所来自的数据集 */
	public String getDataSetName() {
		return dataSetName;
	}

	/** 第i个值（从1开始）所来自的行 */
	public DataSetSeq getRows(int i) {
		// This index is one-based like the sequence, so getRows(1) reads list index 0.
		return rows.get(i - 1);
	}
}
