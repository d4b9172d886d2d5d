/*
 * Relative position x[n]. calculate passes this node to the operand's move method, which picks a
 * sequence and calls calculateIndex back to find the target position.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

/**
 * 相对位置运算x[n]：取序列当前成员之后第n个（n为负时之前）成员对应的x
 *
 */
public class Move extends Node {
	/**
	 * @param node 被移动的节点x
	 * @param offset 偏移表达式n
	 */
	public Move(Node node, Node offset) {
		left = node;
		right = offset;
	}

	public Object calculate(Context ctx) {
		return left.move(this, ctx);
	}

	/**
	 * 计算移动后的位置
	 * @param seq 序列
	 * @param ctx 计算上下文
	 * @return 位置，超出序列时返回0
	 */
	public int calculateIndex(Sequence seq, Context ctx) {
		// For example, current 3 with offset -1 gives 2; with length 5 and offset +4 it gives 7,
		// which is out of range and becomes 0.
		int index = seq.getCurrentIndex() + offset(right, ctx);
		return index < 1 || index > seq.length() ? 0 : index;
	}

	static int offset(Node node, Context ctx) {
		Object obj = node.calculate(ctx);
		if (!(obj instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("[]" + mm.getMessage("engine.needIntExp"));
		}
		// intValue truncates, so an offset of 1.9 moves by 1.
		return ((Number)obj).intValue();
	}

	/**
	 * 只优化运算对象，移动要到计算时才能做
	 */
	public Node optimize(Context ctx) {
		// Not folded even with constant operands, because the result depends on the current
		// position at evaluation time.
		left = left.optimize(ctx);
		right = right.optimize(ctx);
		return this;
	}
}
