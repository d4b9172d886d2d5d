/*
 * Answers pkey() for either a record or a table on the left of the dot, and takes no parameters. A
 * record gives its key value through getPKValue. A table gives its key field names as a new
 * sequence, or null when no key is set. Any other left operand throws.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 主键
 * r.pkey() 返回记录的主键值，多字段主键时为序列；没有设主键时为第一个字段的值
 * T.pkey() 返回序表的主键字段名组成的序列，没有设主键时返回null
 */
public class TblPKey extends UnknownMemFunction {
	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pkey" + mm.getMessage("function.invalidParam"));
		}

		if (srcObj instanceof Record) {
			return ((Record)srcObj).getPKValue();
		} else if (srcObj instanceof Table) {
			String []keys = ((Table)srcObj).getPrimary();
			if (keys == null) {
				return null;
			}

			// A new sequence is built on each call, holding one member per key name in key order.
			Sequence result = new Sequence(keys.length);
			for (String key : keys) {
				result.add(key);
			}
			return result;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
		}
	}

	public boolean isLeftNeedIntSeries() {
		return false;
	}
}
