/*
 * Implements field(x). It evaluates x once to a field name or a number counted from 1, then reads
 * that field through the shared fieldValue helper, either from a single record or from each member
 * of a sequence. For a sequence the result is a new sequence of the same length, with null for
 * each member that is not a record.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 按计算出的字段名或序号取字段值，序号从1开始
 * r.field(x) x的值为字段名或序号，如r.field("amount")、r.field(2)
 * A.field(x) 取A中各记录的字段值组成的序列，不是记录的成员取null
 */
public class TblFieldValue extends UnknownMemFunction {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("field" + mm.getMessage("function.invalidParam"));
		}

		Object field = param.getLeafExpression().calculate(ctx);
		// x is evaluated once for the whole call, so every member of a sequence is read with the
		// same name or number. A null x is a type error.
		if (!(field instanceof String) && !(field instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("field" + mm.getMessage("function.paramTypeError"));
		}

		if (srcObj instanceof Record) {
			return fieldValue((Record)srcObj, field);
		} else if (srcObj instanceof Sequence) {
			Sequence seq = (Sequence)srcObj;
			int len = seq.length();
			Sequence result = new Sequence(len);
			for (int i = 1; i <= len; ++i) {
				Object obj = seq.get(i);
				// Positions stay aligned with the source: for [r1,5,r2] the result is
				// [v1,null,v2].
				result.add(obj instanceof Record ? fieldValue((Record)obj, field) : null);
			}
			return result;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
		}
	}

	/**
	 * A string is looked up by name, and a number is bounds-checked before use.
	 */
	private static Object fieldValue(Record r, Object field) {
		if (field instanceof String) {
			return r.getFieldValue((String)field);
		}

		// Numbers count from 1 over the normal fields and then the aliases.
		int index = ((Number)field).intValue() - 1;
		// The upper bound counts all field names, both normal and alias. With 3 normal fields and
		// 1 alias, field(4) is allowed and field(5) fails with 5 in the message.
		if (index < 0 || index >= r.dataStruct().getAllFieldNames().length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException((index + 1) + mm.getMessage("engine.indexOutofBound"));
		}
		// Fractional numbers are truncated, so field(2.7) reads field 2.
		return r.getFieldValue(index);
	}

	public boolean isLeftNeedIntSeries() {
		return false;
	}
}
