/*
 * Returns a record's sequence number, taken from the left operand given to setDotLeftObject or,
 * without one, from the compute stack. For a sequence, its current member is used: null if there
 * is none, an error if it is not a record.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

import java.util.List;

public class RecordSeq extends Node {
	/**
	 * Null until setDotLeftObject runs, then only a Sequence or Record; this decides which branch
	 * calculate takes.
	 */
	private Object leftObject;

	/**
	 * 计算
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public Object calculate(Context ctx) {
		if (leftObject == null) {
			ComputeStack stack = ctx.getComputeStack();
			List stackList = stack.getStackList();
			// Scans from index 0. The first Sequence or Record found ends the scan, and other
			// entries are skipped.
			for (int i = 0, size = stackList.size(); i < size; ++i) {
				Object obj = stackList.get(i);
				if (obj instanceof Sequence) {
					Sequence seq = (Sequence) obj;
					obj = seq.getCurrent();
					if (obj == null) {
						return null;
					} else if (obj instanceof Record) {
						return new Integer(((Record)obj).getSeq());
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("#q: " + mm.getMessage("engine.needPmt"));
					}
				} else if (obj instanceof Record) {
					return new Integer(((Record)obj).getSeq());
				}
			}
			
			// Reached only when the stack holds no Sequence or Record.
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownExpression") + "#");
		} else if (leftObject instanceof Sequence) {
			Sequence seq = (Sequence)leftObject;
			Object current = seq.getCurrent();
			if (current == null) {
				return null;
			} else if (current instanceof Record) {
				return new Integer(((Record)current).getSeq());
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("#q: " + mm.getMessage("engine.needPmt"));
			}
		} else {
			// left side is a record
			return new Integer(((Record)leftObject).getSeq());
		}
	}
	
	public void setDotLeftObject(Object left) {
		// Other operands are rejected here, so calculate's last branch can cast to Record
		// unchecked.
		if (left instanceof Sequence || left instanceof Record) {
			leftObject = left;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
		}
	}

}
