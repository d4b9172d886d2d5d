/*
 * Parses the comma list of s.slice into a start number, field names and per-field part counts,
 * then calls Sequence.slice with them. The first slot is always read as the start and defaults to
 * 0 when empty. Each later slot is a field name, optionally followed by :n. Names come from
 * identifiers without being evaluated, while start and the part counts are evaluated and must be
 * numbers.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * s.slice(A)
 * 或者s.slice(A, A2:2)
 * 或者s.slice(n, A, A2:2)
 */
public class SerSlice extends SeriesFunction {
	/**
	 * 求序列的函数值
	 * @param ctx Context 计算上下文
	 * @return Object
	 */
	public Object calculate(Context ctx) {
        // No parameter, or a single one, returns srcSeries unchanged, and slice is never called.
        if (param == null || param.isLeaf()) {
        	return srcSeries;
        } else if (param.getType() != ',') {
			MessageManager mm = EngineMessage.get();
			throw new RQException("slice" + mm.getMessage("function.invalidParam"));
		} else {
    		IParam sub = param.getSub(0);
    		int start;
			if (sub == null) {
				start = 0;
			} else if (sub.isLeaf()) {
				Expression startExp = sub.getLeafExpression();
				Object startObj = startExp.calculate(ctx);
				if (!(startObj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("slice" + mm.getMessage("function.paramTypeError"));
				}
				
				// intValue truncates a non-integer start.
				start = ((Number)startObj).intValue();
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("slice" + mm.getMessage("function.invalidParam"));
			}
			
			// There is one field for each slot after the first. For example, s.slice(3, A, B:2)
			// gives start 3, sliceFields {A, B} and parts {0, 2}.
			int fCount = param.getSubSize() - 1;
			String sliceFields[] = new String[fCount];
			int parts[] = new int[fCount];
			for (int i = 0; i < fCount; ++i) {
				IParam fParam = param.getSub(i + 1);
				if (fParam == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("slice" + mm.getMessage("function.invalidParam"));
				}
				
				// A bare name sets only the field, and its part stays 0, the array's default.
				if (fParam.isLeaf()) {
					sliceFields[i] = fParam.getLeafExpression().getIdentifierName();
				} else if (fParam.getSubSize() == 2) {
					IParam aParam = fParam.getSub(0);
					if (aParam == null) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("slice" + mm.getMessage("function.invalidParam"));
					}
					
					Expression aExp = aParam.getLeafExpression();
					sliceFields[i] = aExp.getIdentifierName();
					
					IParam partParam = fParam.getSub(1);
					// With no part expression parts[i] stays 0, and any given part must be a
					// Number, which intValue truncates.
					if (partParam != null) {
						Expression partExp = partParam.getLeafExpression();
						Object partObj = partExp.calculate(ctx);
						if (!(partObj instanceof Number)) {
							MessageManager mm = EngineMessage.get();
							throw new RQException("slice" + mm.getMessage("function.paramTypeError"));
						}
						
						parts[i] = ((Number)partObj).intValue();
					}
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("slice" + mm.getMessage("function.invalidParam"));
				}
			}
			
			// sliceFields and parts are parallel arrays of length fCount, handed over along with
			// the option.
			return srcSeries.slice(start, sliceFields, parts, option);
		}
	}
}
