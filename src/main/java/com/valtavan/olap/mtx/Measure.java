/*
 * Old-format measure type that reuses the new-format measure's fields and can copy its title,
 * aggregation set and precision into a plain new-format measure.
 */
package com.valtavan.olap.mtx;

/**
 * 度量，旧格式的类名，内容与新格式相同
 */
public class Measure extends com.valtavan.olap.mtxg.Measure {
	private static final long serialVersionUID = 1L;

	/**
	 * 转成新格式的度量
	 */
	public com.valtavan.olap.mtxg.Measure convert2Mtxg() {
		com.valtavan.olap.mtxg.Measure m = new com.valtavan.olap.mtxg.Measure();
		m.setTitle(getTitle());
		m.setCalcs(getCalcs());
		m.setDecimalPrecision(getDecimalPrecision());
		return m;
	}
}
