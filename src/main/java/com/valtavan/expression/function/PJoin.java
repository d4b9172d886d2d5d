/*
 * Evaluates the first parameter group as at least two sequences and passes them to Sequence.pjoin,
 * together with the raw texts of the second group and the option string. The second group is only
 * read as text and is never evaluated here. A non-Sequence value in the first group raises a type
 * error.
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
 * 根据指定字段连接多个序表或字段值为序列的集合
 * pjoin(collection1:field1,collection2,...)
 * pjoin(series,...)
 * 
 *
 */
public class PJoin extends Function {
	public Object calculate(Context ctx) {
		ParamInfo2 pi = ParamInfo2.parse(param, "pjoin", true, false);
		Expression []exps = pi.getExpressions1();
		int count = exps.length;
    // pjoin(A) with a single sequence is rejected here.
    if (count < 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pjoin" + mm.getMessage("function.invalidParam"));
    }

		Sequence []colls = new Sequence[count];
		for (int i = 0; i < count; ++i) {
			Object obj = exps[i].calculate(ctx);
			if (obj instanceof Sequence) {
				colls[i] = (Sequence)obj;
			} else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("pjoin" + mm.getMessage("function.paramTypeError"));
			}
		}

		// The order of colls matches the parameter order, and field texts are passed without
		// evaluation.
		return Sequence.pjoin(colls, pi.getExpressionStrs2(), option);
	}
	
	public Node optimize(Context ctx) {
  	if (param != null) param.optimize(ctx);
  	return this;
	}
}
