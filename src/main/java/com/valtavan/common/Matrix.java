/*
 * Two-dimensional grid of objects kept as a list of row arrays, each colSize long. Row changes
 * move whole arrays within the list. Column changes replace every row with a copied array of the
 * new width.
 */
package com.valtavan.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 二维对象矩阵，行列从0开始；插入、删除行列时后面的行列依次移动
 */
public class Matrix implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Object[]> rows; // 每行一个数组，长度都是colSize
	private int colSize;

	public Matrix(int rowSize, int colSize) {
		this.colSize = colSize;
		// Eight spare slots let a few rows be added before the list grows.
		rows = new ArrayList<Object[]>(rowSize + 8);
		addRows(rowSize);
	}

	public int getRowSize() {
		return rows.size();
	}

	public int getColSize() {
		return colSize;
	}

	public Object get(int row, int col) {
		return rows.get(row)[col];
	}

	public void set(int row, int col, Object value) {
		rows.get(row)[col] = value;
	}

	/**
	 * 取一行的数组，修改数组即修改矩阵
	 */
	public Object[] getRow(int row) {
		return rows.get(row);
	}

	public void addRow() {
		addRows(1);
	}

	public void addRows(int count) {
		for (int i = 0; i < count; i++) {
			rows.add(new Object[colSize]);
		}
	}

	public void addCol() {
		addCols(1);
	}

	public void addCols(int count) {
		insertCols(colSize, count);
	}

	public void insertRow(int pos) {
		insertRows(pos, 1);
	}

	/**
	 * 在pos行前插入count个空行，pos等于行数时追加
	 */
	public void insertRows(int pos, int count) {
		ArrayList<Object[]> added = new ArrayList<Object[]>(count);
		for (int i = 0; i < count; i++) {
			added.add(new Object[colSize]);
		}
		rows.addAll(pos, added);
	}

	/**
	 * 插入空行，每个位置都是插入前矩阵中的行号，按升序排列；相同位置插入多行。
	 * 如原行{3,4,7}删除后用{3,3,5}插回，空行又在3、4、7行。
	 */
	public void insertRows(int[] poss) {
		ArrayList<Object[]> result = new ArrayList<Object[]>(rows.size() + poss.length);
		int p = 0;
		// r runs up to size inclusive, so positions equal to the old row count append blank rows
		// at the end.
		for (int r = 0, size = rows.size(); r <= size; r++) {
			while (p < poss.length && poss[p] == r) {
				result.add(new Object[colSize]);
				p++;
			}
			if (r < size) result.add(rows.get(r));
		}
		rows = result;
	}

	public void insertCol(int pos) {
		insertCols(pos, 1);
	}

	/**
	 * 在pos列前插入count个空列，pos等于列数时追加
	 */
	public void insertCols(int pos, int count) {
		int newSize = colSize + count;
		for (int r = 0, size = rows.size(); r < size; r++) {
			Object[] old = rows.get(r);
			Object[] row = new Object[newSize];
			System.arraycopy(old, 0, row, 0, pos);
			// For example, inserting 2 columns at 1 in [a,b,c] gives [a,null,null,b,c].
			System.arraycopy(old, pos, row, pos + count, colSize - pos);
			rows.set(r, row);
		}
		colSize = newSize;
	}

	public void deleteRow(int pos) {
		deleteRows(pos, 1);
	}

	public void deleteRows(int pos, int count) {
		// subList(...).clear removes the block in one step, shifting later rows up once.
		rows.subList(pos, pos + count).clear();
	}

	/**
	 * 删除多行，行号按升序排列
	 */
	public void deleteRows(int[] poss) {
		for (int i = poss.length - 1; i >= 0; i--) {
			// Removing from the highest index down keeps lower indices valid. For example, {1,3}
			// removes row 3 and then row 1.
			rows.remove(poss[i]);
		}
	}

	public void deleteCol(int pos) {
		deleteCols(pos, 1);
	}

	public void deleteCols(int pos, int count) {
		int newSize = colSize - count;
		for (int r = 0, size = rows.size(); r < size; r++) {
			Object[] old = rows.get(r);
			Object[] row = new Object[newSize];
			System.arraycopy(old, 0, row, 0, pos);
			// For [a,b,c,d], deleting 2 columns at 1 copies a, then d from pos+count=3, giving
			// [a,d].
			System.arraycopy(old, pos + count, row, pos, newSize - pos);
			rows.set(r, row);
		}
		colSize = newSize;
	}

	/**
	 * 重排行：重排后的第i行是原来的第order[i]行，order的长度等于行数
	 */
	public void changeRowOrder(int[] order) {
		ArrayList<Object[]> result = new ArrayList<Object[]>(rows.size());
		for (int i = 0; i < order.length; i++) {
			// The new list holds the same row arrays rather than copies.
			result.add(rows.get(order[i]));
		}
		rows = result;
	}
}
