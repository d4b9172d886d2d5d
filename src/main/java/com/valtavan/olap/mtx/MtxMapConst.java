/*
 * Old-format constant mapping type, identical in state and serialization to its new-format parent.
 */
package com.valtavan.olap.mtx;

/**
 * 常数映射，旧格式的类名，内容与新格式相同
 */
public class MtxMapConst extends com.valtavan.olap.mtxg.MtxMapConst {
	private static final long serialVersionUID = 1L;
}
