/*
 * Expression function returning whatever the bound cell set's pager reports as the records of the
 * current page. It takes no arguments and needs the cell set stored by setParameter. It returns
 * null, rather than failing, when no pager is set.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.Pager;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

public class PageRecords extends Function {
	private ICellSet cellSet;

	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgrc" + mm.getMessage("function.invalidParam"));
		}

		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgrc" + mm.getMessage("Expression.missingCs"));
		}

		Pager pager = cellSet.getPager();
		// Null, not an empty value, marks a cell set with no paging.
		if (pager == null) return null;
		
		return pager.getCurrentPageRecords();
	}

	public Node optimize(Context ctx) {
		return this;
	}

	protected void setParameter(ICellSet cellSet, Context ctx, String option) {
		this.cellSet = cellSet;
		super.setParameter(cellSet, ctx, option);
	}
}
