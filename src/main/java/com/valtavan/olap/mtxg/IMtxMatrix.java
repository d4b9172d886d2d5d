package com.valtavan.olap.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;

/**
 * 成员矩阵的数据来源：数据库矩阵DataBaseMatrix、序表矩阵TableMatrix、物理矩阵PhysicalMatrix
 */
public interface IMtxMatrix extends Externalizable {
	/**
	 * 取成员矩阵的主矩阵，含成员矩阵的所有维和度量
	 * @param mtx 成员矩阵
	 * @param ctx 计算上下文
	 */
	public INumericMatrix getMainMatrix(MTX mtx, Context ctx) throws Throwable;

	/**
	 * 把成员矩阵的数据累加到目标矩阵
	 * @param destMatrix 目标矩阵，各维与dims依次对应
	 * @param mtx 成员矩阵
	 * @param dims 目标矩阵的维，都在成员矩阵中
	 * @param dimPoses 各维成员在目标矩阵中的序号，为null时不变
	 * @param measures 目标矩阵的度量
	 * @param ctx 计算上下文
	 */
	public void plusMatrix(INumericMatrix destMatrix, MTX mtx, Dimension[] dims, Sequence[] dimPoses,
			Measure[] measures, Context ctx) throws Throwable;
}
