/*
 * One node of a level tree over a sequence. It covers the inclusive member range start..end, links
 * up to its parent and down to its child nodes, and is built and walked by Sequence.
 */
package com.valtavan.dm;

import java.io.Serializable;

/**
 * 序列的层次节点，一个节点对应序列中一段连续的成员
 *
 */
public class LevelNode implements Serializable {
	private static final long serialVersionUID = 0x02010001;

	private LevelNode parent; // 父节点，根节点为null
	private int seq; // 在兄弟节点中的序号，从1开始
	private int start; // 起始成员位置，从1开始，包含
	private int end; // 结束成员位置，包含
	/**
	 * When built by Sequence, each child's range lies inside this node's range. The children are
	 * in member order.
	 */
	private LevelNode []subs; // 下层节点，最下层为null

	/**
	 * 建立层次节点
	 * @param parent 父节点
	 * @param seq 在兄弟节点中的序号
	 * @param start 起始成员位置
	 * @param end 结束成员位置
	 */
	public LevelNode(LevelNode parent, int seq, int start, int end) {
		this.parent = parent;
		this.seq = seq;
		this.start = start;
		this.end = end;
	}

	public LevelNode getParent() {
		return parent;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public LevelNode[] getSubs() {
		return subs;
	}

	public void setSubs(LevelNode []subs) {
		this.subs = subs;
	}
}
