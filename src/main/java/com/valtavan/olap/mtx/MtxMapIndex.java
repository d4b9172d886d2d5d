/*
 * Old-format index mapping type, identical in state and serialization to its new-format parent.
 */
package com.valtavan.olap.mtx;

/**
 * 序号映射，旧格式的类名，内容与新格式相同
 */
public class MtxMapIndex extends com.valtavan.olap.mtxg.MtxMapIndex {
	private static final long serialVersionUID = 1L;
}
