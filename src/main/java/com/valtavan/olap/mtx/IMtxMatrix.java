package com.valtavan.olap.mtx;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;

import java.io.Externalizable;

/**
 * 旧格式矩阵的数据来源：物理矩阵MtxPhysicalMatrix、逻辑矩阵MtxLogicMatrix、导出矩阵MtxExportMatrix
 */
public interface IMtxMatrix extends Externalizable {
	/**
	 * 取矩阵的全部数据，含所有维和度量
	 * @param m 矩阵
	 * @param ctx 计算上下文
	 */
	public INumericMatrix getMainMatrix(MTX m, Context ctx) throws Throwable;
}
