package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Table;
import com.valtavan.expression.MemberFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 序表的成员函数，如T.insert(0,1:id)
 */
public abstract class TableFunction extends MemberFunction {
	protected Table srcTable; // 成员运算左侧的序表

	/**
	 * 设置成员函数的左侧对象
	 * @param leftObj 成员函数的左侧对象
	 * @throws RQException 左侧对象不是序表时
	 */
	public void setDotLeftObject(Object leftObj) {
		// Any other left operand is rejected here, so subclasses can rely on srcTable being a
		// Table.
		if (leftObj instanceof Table) {
			srcTable = (Table)leftObj;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.tableLeft"));
		}
	}
}
