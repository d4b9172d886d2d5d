/*
 * Concatenates the source sequence's members, or the values of one leaf expression over them, via
 * Sequence.conj. With no parameter, option 's' turns the sequence into a string. Option 't'
 * appends every later Table onto the first one.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerConj extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			if (option == null) {
				return srcSeries.conj(option);
			}
			
			// 's' is tested before 't', so an option holding both takes the string branch.
			if (option.indexOf('s') != -1) {
				return srcSeries.toString("", "d");
			} if (option.indexOf('t') != -1) {
				int len = srcSeries.length();
				if (len == 0) {
					return null;
				}
				
				// Positions are 1-based: member 1 is the target table, and members 2..len fill an
				// array of len - 1 tables. For example, len 4 fills tables[0..2]. Any non-Table
				// member raises a type error.
				Object obj = srcSeries.get(1);
				if (!(obj instanceof Table)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("append" + mm.getMessage("function.paramTypeError"));
				}
				
				Table table = (Table)obj;
				if (len == 1) {
					return table;
				}
				
				Table []tables = new Table[len - 1];
				for (int i = 2; i <= len; ++i) {
					obj = srcSeries.get(i);
					if (!(obj instanceof Table)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("append" + mm.getMessage("function.paramTypeError"));
					}
					
					tables[i - 2] = (Table)obj;
				}
				
				table.append(tables, option);
				return table;
			} else {
				return srcSeries.conj(option);
			}
		}

		if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			Sequence seriesAll = srcSeries.calc(exp, ctx);
			return seriesAll.conj(option);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("conj" + mm.getMessage("function.invalidParam"));
		}
	}
}
