/*
 * Holds a named table of columns and rows, which every factory in this package fills and returns.
 * Columns are ColInfoBase entries in adding order and rows are Row objects. Row numbers and most
 * column numbers start at 1, except getColInfo, which takes a 0-based index. getRowData copies a
 * row into a 0-based array sized by the current column count, reading null for cells the row never
 * stored.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.base4.resources.DataSetMessage;
import com.ixbeto.base4.util.ReportError;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据集：若干列和若干行数据。
 * 行号、getColName的列号从1开始，getColNames和getColType返回的数组第0个元素不用；
 * getColInfo按从0开始的序号取列
 */
public class DataSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final ArrayList<ColInfoBase> cols = new ArrayList<ColInfoBase>();
	private final ArrayList<Row> rows = new ArrayList<Row>();

	public DataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 加一个串类型的列
	 */
	public void addCol(String colName) {
		addCol(colName, java.sql.Types.VARCHAR);
	}

	/**
	 * 加一列
	 * @param dataType java.sql.Types的类型编码
	 */
	public void addCol(String colName, int dataType) {
		cols.add(new ColInfoBase(colName, dataType));
	}

	public int getColCount() {
		return cols.size();
	}

	/** 第col列的列名，col从1开始 */
	public String getColName(int col) {
		return cols.get(col - 1).getColName();
	}

	/** 按列号存放的列名，第0个元素不用 */
	public String[] getColNames() {
		// The array has one extra slot, so names[c] is the name of column c: with two columns it
		// has length 3 and names[0] stays null.
		String[] names = new String[cols.size() + 1];
		for (int i = 0; i < cols.size(); i++) {
			names[i + 1] = cols.get(i).getColName();
		}
		return names;
	}

	/** 按列号存放的列数据类型（java.sql.Types），第0个元素不用 */
	public int[] getColType() {
		int[] types = new int[cols.size() + 1];
		for (int i = 0; i < cols.size(); i++) {
			types[i + 1] = cols.get(i).getDataType();
		}
		return types;
	}

	/** 第i列的信息，i从0开始 */
	public ColInfoBase getColInfo(int i) {
		return cols.get(i);
	}

	/**
	 * 在最后加一个空行
	 */
	public Row addRow() {
		// The row is sized for the current columns. Columns added later are still reachable
		// because Row.setData grows its array on demand.
		Row row = new Row(cols.size());
		rows.add(row);
		return row;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * 取第row行的数据，数组按列的先后存放，长度为列数
	 */
	public Object[] getRowData(int row) {
		Row r = rows.get(row - 1);
		Object[] data = new Object[cols.size()];
		for (int c = 0; c < data.length; c++) {
			data[c] = r.getData(c + 1);
		}
		return data;
	}

	/**
	 * 生成数据集出错时的异常，信息中带数据集名
	 */
	static ReportError error(String dsName, Throwable e) {
		// Some exceptions carry no message, so the exception's own string is used to keep the
		// cause visible in the report error.
		String msg = e.getMessage() == null ? e.toString() : e.getMessage();
		return new ReportError(DataSetMessage.get().getMessage("dataSet.error", dsName, msg), e);
	}
}
