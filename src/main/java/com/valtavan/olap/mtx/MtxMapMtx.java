/*
 * Old-format matrix mapping that inherits the new-format fields and copies its dimension indexes,
 * position series and measure indexes into a new-format mapping.
 */
package com.valtavan.olap.mtx;

/**
 * 矩阵映射，旧格式的类名，内容与新格式相同
 */
public class MtxMapMtx extends com.valtavan.olap.mtxg.MtxMapMtx {
	private static final long serialVersionUID = 1L;

	/**
	 * 转成新格式的矩阵映射
	 */
	public com.valtavan.olap.mtxg.MtxMapMtx convert2MtxgMap() {
		// The arrays are shared, not copied, so changes to either mapping's arrays show in both.
		com.valtavan.olap.mtxg.MtxMapMtx map = new com.valtavan.olap.mtxg.MtxMapMtx();
		map.setSrcDimIndexes(getSrcDimIndexes());
		map.setPosSeries(getPosSeries());
		map.setSrcMeasureIndexes(getSrcMeasureIndexes());
		return map;
	}
}
