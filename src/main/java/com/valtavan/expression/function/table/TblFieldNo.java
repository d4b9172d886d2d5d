/*
 * Implements fno(F) on a record or on a sequence that has a data structure. It takes F as a field
 * name without evaluating it, looks it up in that structure and returns its number counted from 1.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Node;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 返回字段的序号，从1开始，没有该字段时返回0；别名字段排在普通字段之后
 * r.fno(F)、T.fno(F)
 */
public class TblFieldNo extends UnknownMemFunction {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fno" + mm.getMessage("function.invalidParam"));
		}

		DataStruct ds;
		if (srcObj instanceof Record) {
			ds = ((Record)srcObj).dataStruct();
		} else if (srcObj instanceof Sequence && ((Sequence)srcObj).dataStruct() != null) {
			ds = ((Sequence)srcObj).dataStruct();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
		}

		// The parameter is read as a name and never calculated, so r.fno(amount) looks up the
		// field named amount.
		String name = param.getLeafExpression().getIdentifierName();
		// The zero-based index from getFieldIndex is shifted so the number counts from 1.
		return new Integer(ds.getFieldIndex(name) + 1);
	}

	/**
	 * Reports that the left side does not need to be an integer sequence.
	 */
	public boolean isLeftNeedIntSeries() {
		return false;
	}

	/**
	 * The parameter is a field name and is never calculated.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
