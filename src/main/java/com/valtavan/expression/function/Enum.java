/*
 * Evaluates the first parameter group as sequences and hands them to Sequence.enumerate, together
 * with the second group's expressions and the third group's raw texts. The cell set captured in
 * setParameter is forwarded as well, so setParameter must run before calculate. Option letters are
 * derived from the third group's texts through KeyWord.parseStringOptions.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.resources.EngineMessage;

public class Enum extends Function {
  /**
   * Kept by setParameter only so calculate can pass it on to Sequence.enumerate.
   */
  private ICellSet cellSet;
  
	public Object calculate(Context ctx) {
		ParamInfo3 pi = ParamInfo3.parse(param, "enum", true, false, false);
		Expression[] exps1 = pi.getExpressions1();
		int count = exps1.length;
		// With one sequence, as in enum(A), the call fails here.
		if (count < 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("enum" + mm.getMessage("function.invalidParam"));
		}

		Sequence[] colls = new Sequence[count];  
		for (int i = 0; i < count; ++i) {
			Object obj = exps1[i].calculate(ctx);
			if (obj instanceof Sequence) {
				colls[i] = (Sequence)obj;
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("enum" + mm.getMessage("function.paramTypeError"));
			}
		} 
		Expression []exps2 = pi.getExpressions2();
		String []fields = pi.getExpressionStrs3();
		// The same field strings feed both the option parse and the enumerate call.
		String []option = KeyWord.parseStringOptions(fields);
		return Sequence.enumerate(colls, exps2, option, fields, ctx, cellSet);
	}
  
	public Node optimize(Context ctx) {
	  if (param != null) param.optimize(ctx);
	  return this;
	}
	
  /**
   * Stores the cell set before delegating to the base class, so that calculate can reach it later.
   */
  protected void setParameter(ICellSet cs, Context ctx, String opt) {
    cellSet = cs;
    super.setParameter(cs, ctx, opt);
  }
}
