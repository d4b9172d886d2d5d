package com.valtavan.olap.model;

/**
 * 树节点在展开后的表头中所占的位置
 */
public class CubeNodePosition {
	public int begin; // 开始位置
	public int end; // 结束位置
	public int totalSpan; // 节点连同汇总所占的结束位置
}
