/*
 * Evaluates case(x,v1:r1,...;d) in four steps. It splits the semicolon default from the comma list
 * and calculates x once. It then compares x with each vi in order. Only the matching ri, or else
 * the default, is calculated.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 计算x，依次与v1、v2……比较，与vi相等时返回ri的值，都不相等时返回缺省值d，没有缺省值时返回null
 * case(x,v1:r1,v2:r2,...;d)
 * 只计算用到的vi和ri
 */
public class Case extends Function {
	public byte calcExpValueType(Context ctx) {
		return 102;
	}

	public Object calculate(Context ctx) {
		IParam cases = param;
		IParam def = null;
		// Without a semicolon there is no default, and a value that matches no vi returns null.
		if (cases != null && cases.getType() == IParam.Semicolon) {
			if (cases.getSubSize() != 2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("case" + mm.getMessage("function.invalidParam"));
			}
			def = cases.getSub(1);
			cases = cases.getSub(0);
		}

		// The value and at least one v:r pair are required, and the default must be one
		// expression.
		if (cases == null || cases.getType() != IParam.Comma || (def != null && !def.isLeaf())) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("case" + mm.getMessage("function.invalidParam"));
		}

		// The first comma item is the tested value and must be a single expression, not a pair.
		IParam sub = cases.getSub(0);
		if (sub == null || !sub.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("case" + mm.getMessage("function.invalidParam"));
		}

		Object value = sub.getLeafExpression().calculate(ctx);
		// The first match returns at once, so later vi are never calculated:
		// case(2,1:"a",2:"b";"z") calculates 1, then 2, returns "b" and never touches "z".
		for (int i = 1, size = cases.getSubSize(); i < size; ++i) {
			IParam pair = cases.getSub(i);
			if (pair == null || pair.getType() != IParam.Colon || pair.getSubSize() != 2 ||
				pair.getSub(0) == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("case" + mm.getMessage("function.invalidParam"));
			}

			// Values compare as in ==, so 1 matches 1.0. An empty result gives null.
			Object v = pair.getSub(0).getLeafExpression().calculate(ctx);
			if (Variant.isEquals(value, v)) {
				IParam result = pair.getSub(1);
				return result == null ? null : result.getLeafExpression().calculate(ctx);
			}
		}

		return def == null ? null : def.getLeafExpression().calculate(ctx);
	}
}
