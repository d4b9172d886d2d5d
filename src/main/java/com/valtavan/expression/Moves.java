/*
 * Relative range x{a:b}. calculate hands this node to the operand's moves method, which calls
 * calculateIndexRange back. The start offset is stored in right and the end offset in its own
 * field, so the tree walks are overridden to visit that field too.
 */
package com.valtavan.expression;

import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;

import java.util.Collection;

/**
 * 相对范围运算x{a:b}：取序列当前成员之后第a到第b个成员对应的x组成的序列，
 * a省略时从第一个成员开始，b省略时到最后一个成员，x{n}同x{n:n}
 *
 */
public class Moves extends Node {
	/**
	 * Node has only left and right, so the end offset needs its own field; it is null when b is
	 * omitted.
	 */
	private Node end; // 结束偏移，right为起始偏移

	/**
	 * @param node 被移动的节点x
	 * @param start 起始偏移a，可为null
	 * @param end 结束偏移b，可为null
	 */
	public Moves(Node node, Node start, Node end) {
		left = node;
		right = start;
		this.end = end;
	}

	public Object calculate(Context ctx) {
		return left.moves(this, ctx);
	}

	/**
	 * 计算范围的起止位置
	 * @param seq 序列
	 * @param ctx 计算上下文
	 * @return 起止位置，范围与序列没有交集时返回null
	 */
	public int[] calculateIndexRange(Sequence seq, Context ctx) {
		int current = seq.getCurrentIndex();
		// Both ends are clamped to the sequence: with current 4, length 5, a=-10 and b=3, start
		// becomes max(1,-6)=1 and last becomes min(5,7)=5.
		int start = right == null ? 1 : Math.max(1, current + Move.offset(right, ctx));
		int last = end == null ? seq.length() : Math.min(seq.length(), current + Move.offset(end, ctx));
		// A range lying wholly outside the sequence, e.g. current 5 of 5 with a=1, gives start 6 >
		// last 5 and returns null.
		return start > last ? null : new int[] {start, last};
	}

	public Node optimize(Context ctx) {
		left = left.optimize(ctx);
		if (right != null) right = right.optimize(ctx);
		if (end != null) end = end.optimize(ctx);
		return this;
	}

	protected boolean containParam(String name) {
		// super checks left and the start offset, so only end is added here.
		return super.containParam(name) || (end != null && end.containParam(name));
	}

	protected void getUsedParams(ParamList argList, ParamList expList, ParamList resultList) {
		super.getUsedParams(argList, expList, resultList);
		if (end != null) end.getUsedParams(argList, expList, resultList);
	}

	protected void getRefCells(Collection cells) {
		super.getRefCells(cells);
		if (end != null) end.getRefCells(cells);
	}
}
