/*
 * Lays out a record-per-row data file for a matrix from the dimension sizes and the measures,
 * opens it by file name, and adds its records into a target matrix through MatrixUtil.plus.
 * createEmptyMatrix must have made the file before getMainMatrix or plusMatrix open it by the same
 * name. The object holds no state, so serialization writes only a version byte.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 序表矩阵：数据文件是逐条记录的序表矩阵QueueMatrix，每条记录是各维的成员序号和各度量的值，
 * 字段名为度量标题；计算时按目标度量的聚合方式汇总，也能钻取明细
 */
public class TableMatrix implements Externalizable, IMtxMatrix {
	private static final long serialVersionUID = 1L;

	public TableMatrix() {
	}

	/**
	 * 创建空的数据文件
	 * @param mtx 成员矩阵
	 */
	public void createEmptyMatrix(MTX mtx) {
		// Each dimension's size is the length of the series that its calcHSeries returns when
		// given null.
		Dimension[] dims = mtx.getDimensions();
		int[] sizes = new int[dims.length];
		for (int i = 0; i < dims.length; i++) {
			sizes[i] = dims[i].calcHSeries(null).length();
		}

		// 每个度量一个字段
		Measure[] measures = mtx.getMeasures();
		String[] titles = new String[measures.length];
		int[] digits = new int[measures.length];
		for (int i = 0; i < measures.length; i++) {
			titles[i] = measures[i].getTitle();
			digits[i] = measures[i].getDecimalPrecision();
		}
		// The QueueMatrix built here is not kept; the method relies only on constructing it with
		// the data file name.
		new QueueMatrix(sizes, titles, digits, mtx.getDataFileName());
	}

	public INumericMatrix getMainMatrix(MTX mtx, Context ctx) {
		return new QueueMatrix(mtx.getDataFileName());
	}

	public void plusMatrix(INumericMatrix destMatrix, MTX mtx, Dimension[] dims, Sequence[] dimPoses,
			Measure[] measures, Context ctx) {
		// When no positions are given, every dimension takes its full position series, so all
		// members take part.
		if (dimPoses == null) {
			dimPoses = new Sequence[dims.length];
			for (int i = 0; i < dims.length; i++) {
				dimPoses[i] = MtxUtil.getFullPosSeries(dims[i], ctx);
			}
		}

		// 目标矩阵每个度量的每种运算对应序表中该度量的字段，本矩阵没有的度量为null
		String[] fields = MtxUtil.splitMeasureTitles(MtxUtil.resetMeasureTitles(mtx, measures), false);
		// 选项a使计数和平方和按记录的值计算
		MatrixUtil.plus(destMatrix, new QueueMatrix(mtx.getDataFileName()), mtx.getDimensionIndexes(dims),
				dimPoses, fields, "a");
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
	}
}
