/*
 * Collects rows of dimension coordinates paired with field values in two parallel arrays that
 * share one index and one size. add copies its arguments, and sortByCoord reorders both arrays
 * together so that rows with equal coordinates on the chosen dimensions end up adjacent.
 */
package com.valtavan.dm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 矩阵的坐标及字段值的缓冲：每行是一组维坐标和对应的字段值，加入时复制数组
 */
class CoordBuffer {
	private int[][] coords;
	private long[][] values;
	private int size;

	CoordBuffer(int capacity) {
		coords = new int[capacity][];
		values = new long[capacity][];
	}

	int size() {
		return size;
	}

	void add(int[] coord, long[] value) {
		if (size == coords.length) {
			// Growth is by half plus one, so a zero capacity still grows: 0 becomes 1 and 4
			// becomes 7.
			int newSize = size * 3 / 2 + 1;
			coords = Arrays.copyOf(coords, newSize);
			values = Arrays.copyOf(values, newSize);
		}
		coords[size] = coord.clone();
		values[size++] = value.clone();
	}

	int[] getCoord(int index) {
		return coords[index];
	}

	long[] getValue(int index) {
		return values[index];
	}

	void clear() {
		Arrays.fill(coords, 0, size, null);
		Arrays.fill(values, 0, size, null);
		size = 0;
	}

	/**
	 * 按给定各维的坐标依次排序，使这些维坐标相同的行相邻
	 * @param dims 维序号，从0开始
	 */
	void sortByCoord(final int[] dims) {
		Integer[] order = new Integer[size];
		for (int i = 0; i < size; i++) order[i] = i;
		final int[][] c = coords;
		// Arrays.sort on objects is stable, so rows tied on every listed dimension keep their
		// insertion order.
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				for (int d : dims) {
					int cmp = Integer.compare(c[a][d], c[b][d]);
					if (cmp != 0) return cmp;
				}
				return 0;
			}
		});

		int[][] newCoords = new int[coords.length][];
		long[][] newValues = new long[values.length][];
		for (int i = 0; i < size; i++) {
			newCoords[i] = coords[order[i]];
			newValues[i] = values[order[i]];
		}
		coords = newCoords;
		values = newValues;
	}
}
