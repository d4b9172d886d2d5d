/*
 * Sums the analysis matrix over the cells selected by a horizontal and a vertical tree node.
 * getRecord turns the nodes into per-dimension position lists through limit and getRange, then
 * returns a cached result or walks every combination in sum. The two caches belong together:
 * recordCache keys hold the same int[] arrays that rangeCache hands out, so clearCache empties
 * both. getRecord and clearCache are synchronized on the instance.
 */
package com.valtavan.olap.model;

import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 交叉单元格的计算结果：横向节点与纵向节点所限定的成员范围在分析矩阵上的汇总记录。
 * 分析矩阵（BaseConfig.getMtx()）每个使用中的维为一维，维上第i个位置对应该维分析序列
 * （DimensionDefine.getHSeries4Analyze）的第i个成员；节点限定它所在维及其上各维的成员，
 * 没有被限定的维取全部成员。结果按范围缓存，矩阵重算后清除。
 */
public class CalcResult {
	private BaseConfig config;

	// 节点记录 -> 该记录在所在维分析序列中涵盖的位置
	private HashMap rangeCache = new HashMap();

	// 各维的位置范围（List of int[]，未限定的维为null） -> double[]
	private HashMap recordCache = new HashMap();

	public CalcResult(BaseConfig config) {
		this.config = config;
	}

	/**
	 * 清除缓存的结果，分析矩阵重新生成后调用
	 */
	public synchronized void clearCache() {
		rangeCache.clear();
		recordCache.clear();
	}

	/**
	 * 取横向节点和纵向节点交叉处的汇总记录，各字段按矩阵的聚合方式汇总：
	 * 计数、求和、平方和相加，最大值取大，最小值取小
	 * @param hNode 横向树节点，为null时表示横向总计
	 * @param vNode 纵向树节点，为null时表示纵向总计
	 * @return 与矩阵字段一一对应的值；没有矩阵或范围内没有数据时返回null
	 */
	public synchronized double[] getRecord(CubeTreeNode hNode, CubeTreeNode vNode) {
		NumericMatrix matrix = config.getMtx();
		if (matrix == null) return null;

		DimensionDefine[] dims = CubeUtils.extractDimensionDefines(config.getDimensionDefine(),
				CubeUtils.EXTRACT_USED);
		// When the number of used dimensions differs from the matrix's dimension count, the result
		// is null.
		if (dims == null || dims.length != matrix.getDimensionCount()) return null;
		int[][] ranges = new int[dims.length][];
		limit(ranges, dims, hNode);
		// The vertical node is applied second, so on a dimension both nodes restrict, its range
		// replaces the horizontal one.
		limit(ranges, dims, vNode);

		// An int[] compares by identity, so this key matches only when the same array instances
		// come back; they do, because getRange returns its cached array for a record. A null
		// result is cached too, and containsKey tells it apart from a missing entry.
		List key = Arrays.asList((Object[]) ranges);
		if (recordCache.containsKey(key)) return (double[]) recordCache.get(key);
		double[] result = sum(matrix, ranges);
		// The same cached array is returned to every later caller asking for this range.
		recordCache.put(key, result);
		return result;
	}

	/**
	 * 按节点及它上面各维的节点限定各维的位置
	 */
	private void limit(int[][] ranges, DimensionDefine[] dims, CubeTreeNode node) {
		if (node == null || node.getCubeTreeRecord() == null) return;
		CubeTreeNode[] nodes = CubeUtils.listDiffDimParentNode(node);
		for (int i = 0; i < nodes.length; i++) {
			int d = CubeUtils.dimensionIndex(dims, nodes[i].getColName());
			CubeTreeRecord r = nodes[i].getCubeTreeRecord();
			// A node whose dimension is not in use, or that has no record, leaves that dimension
			// unrestricted.
			if (d < 0 || r == null) continue;
			ranges[d] = getRange(dims[d], r);
		}
	}

	/**
	 * 记录在维的分析序列中涵盖的位置：各层字段都与记录相同的成员
	 */
	private int[] getRange(DimensionDefine dd, CubeTreeRecord r) {
		int[] range = (int[]) rangeCache.get(r);
		if (range != null) return range;

		Sequence series = dd.getHSeries4Analyze(config.isReallySlice(), true);
		ArrayList poses = new ArrayList();
		// Positions start at 1, matching the series and the matrix index. A record that matches no
		// member gives an empty range, which makes sum return null.
		for (int i = 1, count = series.count(); i <= count; i++) {
			if (CubeUtils.recordEquals(r, (Record) series.get(i))) poses.add(new Integer(i));
		}
		range = new int[poses.size()];
		for (int i = 0; i < range.length; i++) {
			range[i] = ((Integer) poses.get(i)).intValue();
		}
		rangeCache.put(r, range);
		return range;
	}

	private static double[] sum(NumericMatrix matrix, int[][] ranges) {
		int[] sizes = matrix.getDimensionSize();
		char[] signs = matrix.getCollectSign();
		double[] result = new double[signs.length];
		for (int f = 0; f < signs.length; f++) {
			// Max starts at negative infinity and min at Double.MAX_VALUE; every other sign starts
			// at 0 and is added to.
			if (signs[f] == 'a') {
				result[f] = Double.NEGATIVE_INFINITY;
			} else if (signs[f] == 'i') {
				result[f] = Double.MAX_VALUE;
			}
		}

		int[][] poses = new int[sizes.length][];
		for (int d = 0; d < sizes.length; d++) {
			if (ranges[d] != null) {
				poses[d] = ranges[d];
			} else {
				poses[d] = new int[sizes[d]];
				for (int i = 0; i < sizes[d]; i++) poses[d][i] = i + 1;
			}
			if (poses[d].length == 0) return null;
		}

		// 逐个组合各维的位置，末维变化最快
		boolean found = false;
		int[] counters = new int[sizes.length];
		int[] index = new int[sizes.length];
		while (true) {
			for (int d = 0; d < sizes.length; d++) index[d] = poses[d][counters[d]];
			// With no dimensions nothing is read and the loop ends after one pass, so the result
			// is null. A null from getFieldValues is a cell without data and is skipped.
			double[] values = sizes.length == 0 ? null : matrix.getFieldValues((int) matrix.p(index));
			if (values != null) {
				found = true;
				for (int f = 0; f < signs.length; f++) {
					if (signs[f] == 'a') {
						result[f] = Math.max(result[f], values[f]);
					} else if (signs[f] == 'i') {
						result[f] = Math.min(result[f], values[f]);
					} else {
						result[f] += values[f];
					}
				}
			}

			// Odometer step. Example: with positions {1,2} and {3}, the loop visits (1,3) then
			// (2,3). After that both counters wrap, d reaches -1 and the loop ends.
			int d = sizes.length - 1;
			while (d >= 0 && ++counters[d] == poses[d].length) {
				counters[d] = 0;
				d--;
			}
			if (d < 0) break;
		}
		// Null when no visited cell held data, so the starting max and min values are never
		// returned.
		return found ? result : null;
	}
}
