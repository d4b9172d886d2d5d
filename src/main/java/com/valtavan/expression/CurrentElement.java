/*
 * Resolves ~ against the object on top of the compute stack, both when reading it and when
 * assigning to it.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

/**
 * 表示~，计算栈顶为序列时返回它的当前成员，否则返回栈顶对象（如记录）
 */
public class CurrentElement extends Node {
	public Object calculate(Context ctx) {
		Object top = ctx.getComputeStack().getTopObject();
		if (top instanceof Sequence) {
			return ((Sequence)top).getCurrent();
		} else {
			return top;
		}
	}

	/**
	 * 设置序列的当前成员
	 */
	public Object assign(Object value, Context ctx) {
		Object top = ctx.getComputeStack().getTopObject();
		// Assignment needs a sequence on top whose current index is above zero. A record or any
		// other non-sequence top, or a sequence with index 0, ends in the not-assignable error.
		if (top instanceof Sequence && ((Sequence)top).getCurrentIndex() > 0) {
			Sequence seq = (Sequence)top;
			seq.set(seq.getCurrentIndex(), value);
			return value;
		}

		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("Expression.notAssignable"));
	}
}
