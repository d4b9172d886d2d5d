/*
 * Evaluates the expressions before the semicolon as sequences and passes them, with the raw text
 * of the expressions after the semicolon, to Sequence.cross, which builds the result. At least two
 * sequences are required. Any value that is not a Sequence raises a type error before cross is
 * called.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

/**
 * 给定多个序表，返回这些序列成员的有序集合的笛卡尔积
 * cross(l1;few,l2;mn面,...)
 * 
 *
 */
public class Cross extends Function {
  public Object calculate(Context ctx) {
		ParamInfo2 pi = ParamInfo2.parse(param, "cross", true, false);
		Expression[] exps1 = pi.getExpressions1();
		int count = exps1.length;
		// A single sequence, as in cross(A), gives count 1 and is rejected here.
		if (count < 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("cross" + mm.getMessage("function.invalidParam"));
		}

		Sequence []seqs = new Sequence[count];  
		for (int i = 0; i < count; ++i) {
			Object obj = exps1[i].calculate(ctx);
			if (obj instanceof Sequence) {
				seqs[i] = (Sequence)obj;
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("cross" + mm.getMessage("function.paramTypeError"));
			}
		}

		// The second group is only read as text and is never evaluated here.
		return Sequence.cross(seqs, pi.getExpressionStrs2());
	}
  
  public Node optimize(Context ctx) {
    if (param != null) param.optimize(ctx);
    return this;
  }
}
