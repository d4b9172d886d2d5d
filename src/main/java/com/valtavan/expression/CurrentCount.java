package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

import java.util.List;

/**
 * 表示#，返回计算栈中序列的当前成员的序号（如~是当前成员）；作为"."的右侧时返回左侧序列的成员个数
 */
public class CurrentCount extends Node {
	private Sequence sequence;

	/**
	 * 构造方法
	 */
	public CurrentCount() {
	}

	/**
	 * 计算表达式，返回当前成员的序号，有左侧序列时返回它的成员个数
	 * @param ctx 运算上下文
	 * @return Integer
	 * @see com.valtavan.expression.Node#calculate(com.valtavan.dm.Context)
	 */
	public Object calculate(Context ctx) {
		if (sequence == null) { // 引用成员运算的左侧无序列，表示引用当前序列
			ComputeStack stack = ctx.getComputeStack();
			List stackList = stack.getStackList();
			int size = stackList.size();
			
			// With no left sequence, the first Sequence in the stack list gives its current member's
			// number and other entries are skipped.
			for (int i = 0; i < size; ++i) {
				Object obj = stackList.get(i);
				if (obj instanceof Sequence) {
					return new Integer(((Sequence)obj).getCurrentIndex());
				}
			}
			
			// No Sequence anywhere on the stack means # has no member, so an error is raised.
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownExpression")
					 + "#");
		} else {
			return new Integer(sequence.length());
		}
	}

	/**
	 * 设置成员运算的左侧对象
	 * @param leftObj 成员运算的左侧对象
	 * @throws RQException 左侧对象不是序列时
	 */
	public void setDotLeftObject(Object leftObj) {
		// Only a Sequence may stand left of the dot; once set, it is counted instead of searching
		// the stack.
		if (leftObj instanceof Sequence) {
			sequence = (Sequence)leftObj;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
		}
	}
}
