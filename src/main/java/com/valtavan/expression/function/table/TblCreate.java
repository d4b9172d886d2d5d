/*
 * Implements T.create(). It takes no parameters and returns Table.create(option), so the option
 * string decides what kind of table is built.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.resources.EngineMessage;

/**
 * 创建与序表同结构的空序表，字段、别名、主键和名字段都相同
 * T.create()
 * 选项u：创建可更新序表；可更新序表总是创建可更新序表
 */
public class TblCreate extends TableFunction {
	public Object calculate(Context ctx) {
		// Any parameter is an error, because the new table's structure comes only from T.
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("create" + mm.getMessage("function.invalidParam"));
		}
		return srcTable.create(option);
	}
}
