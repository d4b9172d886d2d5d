/*
 * Old-format key mapping type, identical in state and serialization to its new-format parent.
 */
package com.valtavan.olap.mtx;

/**
 * 主键映射，旧格式的类名，内容与新格式相同
 */
public class MtxMapKey extends com.valtavan.olap.mtxg.MtxMapKey {
	private static final long serialVersionUID = 1L;
}
