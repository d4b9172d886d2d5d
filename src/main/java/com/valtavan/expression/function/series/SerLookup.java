package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Table;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 按主键查找记录并取它的值字段，是T.put(k,v)的反过程，找不到时返回null
 * T.lookup(k) 取值字段，即第二个字段
 * T.lookup(k;F) 取字段F
 * 多字段主键时k为主键值组成的序列，或者写成k1,k2,...
 * 选项b：记录已按主键升序排列，用二分法查找
 */
public class SerLookup extends SeriesFunction {
	public Object calculate(Context ctx) {
		IParam keyParam = param;
		String field = null;
		if (param != null && param.getType() == IParam.Semicolon) {
			IParam sub = param.getSub(1);
			if (param.getSubSize() != 2 || sub == null || !sub.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("lookup" + mm.getMessage("function.invalidParam"));
			}
			field = sub.getLeafExpression().getIdentifierName();
			keyParam = param.getSub(0);
		}

		Object key = SerFind.keyValue("lookup", keyParam, ctx);
		boolean isSorted = option != null && option.indexOf('b') != -1;
		if (srcSeries instanceof Table) {
			Table table = (Table)srcSeries;
			if (field == null) {
				field = table.dataStruct().getFieldName(DataStruct.DefaultValIndex);
			}
			return table.getByKey(key, field, isSorted);
		}

		// A sequence of records from several tables, or of plain values, is searched the same
		// way; a plain value is its own key and its own value.
		int pos = srcSeries.pfindByKey(key, isSorted);
		if (pos == 0) {
			return null;
		}

		Object obj = srcSeries.get(pos);
		if (!(obj instanceof Record)) {
			return obj;
		}
		Record r = (Record)obj;
		return field == null ? r.getFieldValue(DataStruct.DefaultValIndex) : r.getFieldValue(field);
	}
}
