/*
 * Computes an old-format matrix by SQL from a database, handing every calculation to the
 * new-format classes. getMainMatrix converts the whole old-format matrix into a new-format matrix
 * group and asks the first member's data source for the main matrix. The static helpers convert
 * old-format dimensions, mappings and SQL sources to their new-format counterparts, then forward
 * to DataBaseMatrix or the new-format MtxUtil. Only the SQL source is persisted, behind a version
 * byte.
 */
package com.valtavan.olap.mtx;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 逻辑矩阵：数据由SQL从数据库算出，算法与新格式的数据库矩阵DataBaseMatrix相同
 */
public class MtxLogicMatrix implements IMtxMatrix {
	private MtxSrcSql mtxSrcSql; // sql数据源
	private static final long serialVersionUID = 1L;

	public MtxLogicMatrix() {
	}

	public MtxSrcSql getMtxSrcSql() {
		return mtxSrcSql;
	}

	public void setMtxSrcSql(MtxSrcSql mtxSrcSql) {
		this.mtxSrcSql = mtxSrcSql;
	}

	/**
	 * 按新格式的数据库矩阵从数据库算出全部数据
	 */
	public INumericMatrix getMainMatrix(MTX m, Context ctx) throws Throwable {
		// Without an SQL source nothing can be computed, so the call fails with an RQException
		// before any conversion.
		if (mtxSrcSql == null) {
			throw new RQException("mtx: sql");
		}
		// Only the first member matrix of the converted group is used, so the conversion must
		// place this matrix's data source there.
		MtxgMatrix mtxg = (MtxgMatrix) m.convert2Mtxg(ctx, false);
		com.valtavan.olap.mtxg.MTX member = mtxg.getMatrixs()[0];
		return member.getIMatrix().getMainMatrix(member, ctx);
	}

	/**
	 * Each old-format dimension is converted in order, and a null array gives null rather than
	 * failing.
	 */
	private static com.valtavan.olap.mtxg.Dimension[] convert(Dimension[] dims) {
		if (dims == null) return null;
		com.valtavan.olap.mtxg.Dimension[] result = new com.valtavan.olap.mtxg.Dimension[dims.length];
		for (int i = 0; i < dims.length; i++) {
			result[i] = dims[i].convert2Mtxg();
		}
		return result;
	}

	/**
	 * 取得普通追加表达式数组，见DataBaseMatrix.seqExps
	 */
	public static Expression[] seqExps(int[] ds, Context ctx, Dimension[] ld, Sequence[] dimPoses,
			MtxMapTable mtxMapTable) throws Throwable {
		return DataBaseMatrix.seqExps(ds, ctx, convert(ld), dimPoses, mtxMapTable.convert2MtxgMap());
	}

	/**
	 * 取得优化追加表达式数组，见DataBaseMatrix.optExps
	 */
	public static Expression[] optExps(int[] ds, Context ctx, Dimension[] ld, MtxMapTable mtxMapTable,
			boolean isNeedOptimize) throws Throwable {
		return DataBaseMatrix.optExps(ds, ctx, convert(ld), mtxMapTable.convert2MtxgMap(), isNeedOptimize);
	}

	/**
	 * 维的全部成员序号1..n
	 */
	public static Sequence getFullPosSeries(Dimension dim, Context ctx) {
		return com.valtavan.olap.mtxg.MtxUtil.getFullPosSeries(dim.convert2Mtxg(), ctx);
	}

	/**
	 * 按分割维生成取数的SQL，见新格式的MtxUtil.getSQLString
	 */
	public static SqlStruct getSQLString(Dimension[] allDims, Measure[] allMeasures, Dimension[] userDims,
			Measure[] userMeasures, MtxSrcSql mss, Context ctx, String splitDimName) {
		// Measures pass unconverted because the old-format measure extends the new-format one. The
		// trailing false is fixed for every old-format call.
		return com.valtavan.olap.mtxg.MtxUtil.getSQLString(convert(allDims), allMeasures, convert(userDims),
				userMeasures, mss.convert2MtxgSrc(), ctx, splitDimName, false);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and discarded before the single persisted field.
		in.readByte(); // version
		mtxSrcSql = (MtxSrcSql) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(mtxSrcSql);
	}
}
