/*
 * Builds an old-format matrix whose data is summed from another old-format matrix file, following
 * a matrix mapping. getMainMatrix reads the source file on each call and fills missing position
 * series. It pairs the source measures with this matrix's aggregation types, sizes the result from
 * this matrix's own dimension tables, and adds the source data into it. Only the source file path
 * and the mapping are persisted, written behind a version byte.
 */
package com.valtavan.olap.mtx;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 导出矩阵：数据按矩阵映射取自另一个旧格式矩阵文件
 */
public class MtxExportMatrix implements IMtxMatrix {
	private String srcMtxFile; // 源矩阵文件
	private MtxMapMtx mtxMapMtx; // 本矩阵的维和度量取自源矩阵的哪些维和度量
	private static final long serialVersionUID = 1L;

	public MtxExportMatrix() {
	}

	public String getSrcMtxFile() {
		return srcMtxFile;
	}

	public void setSrcMtxFile(String srcMtxFile) {
		this.srcMtxFile = srcMtxFile;
	}

	public MtxMapMtx getMtxMapMtx() {
		return mtxMapMtx;
	}

	public void setMtxMapMtx(MtxMapMtx mtxMapMtx) {
		this.mtxMapMtx = mtxMapMtx;
	}

	/**
	 * 把源矩阵的数据按映射累加成本矩阵，各维大小为本矩阵维表的长度，
	 * 度量的运算取本矩阵度量的，其余取源度量的
	 */
	public INumericMatrix getMainMatrix(MTX m, Context ctx) throws Throwable {
		// The source file is read afresh on every call, and nothing is cached between calls.
		MTX src = MTX.readFile(srcMtxFile);
		Dimension[] srcDims = src.getDimensions();
		int[] srcDimIndexes = mtxMapMtx.getSrcDimIndexes();
		// The array is cloned so that filling null entries below leaves the mapping's own array
		// untouched. A null entry becomes the full 1..n positions of its source dimension, so
		// members keep their numbers. srcDimIndexes is 1-based, hence the -1.
		Sequence[] posSeries = mtxMapMtx.getPosSeries().clone();
		for (int i = 0; i < posSeries.length; i++) {
			if (posSeries[i] == null) {
				posSeries[i] = MtxLogicMatrix.getFullPosSeries(srcDims[srcDimIndexes[i] - 1], ctx);
			}
		}

		Measure[] measures = m.getMeasures();
		Measure[] srcMeasures = MtxUtil.getMeasuresByIndices(src.getMeasures(), mtxMapMtx.getSrcMeasureIndexes());
		// Each source measure is cloned and given the calcs of the measure at the same index in
		// this matrix. Title and precision therefore come from the source, while the aggregation
		// types come from this matrix. measures must be at least as long as srcMeasures.
		Measure[] userMeasures = new Measure[srcMeasures.length];
		for (int i = 0; i < srcMeasures.length; i++) {
			userMeasures[i] = (Measure) srcMeasures[i].clone();
			userMeasures[i].setCalcs(measures[i].getCalcs());
		}

		Dimension[] dims = m.getDimensions();
		int[] sizes = new int[dims.length];
		// Each axis size is the length of this matrix's computed dimension table; for example, a
		// table of 12 rows gives size 12 on that axis.
		for (int i = 0; i < dims.length; i++) {
			sizes[i] = dims[i].calcHSeries(ctx).length();
		}
		NumericMatrix dest = new NumericMatrix(sizes, MtxUtil.splitMeasureTitles(measures, true),
				MtxUtil.getMeasureOpts(measures), MtxUtil.getDecimalDigitsByMeasures(measures));
		// Source cells are added into dest, with each axis mapped through srcDimIndexes and the
		// completed posSeries.
		MatrixUtil.plus(dest, src.getMatrix(ctx), srcDimIndexes, posSeries,
				MtxUtil.splitMeasureTitles(userMeasures, true, srcMeasures), "");
		return dest;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and ignored, and the fields must be read in the same order
		// writeExternal writes them.
		in.readByte(); // version
		srcMtxFile = (String) in.readObject();
		mtxMapMtx = (MtxMapMtx) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(srcMtxFile);
		out.writeObject(mtxMapMtx);
	}
}
