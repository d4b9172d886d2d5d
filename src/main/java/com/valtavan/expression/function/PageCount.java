/*
 * Expression function giving the number of pages the bound cell set's pager splits it into: the
 * vertical page count by default, the horizontal one with option x. setParameter stores the cell
 * set before calculate runs. calculate rejects any argument and returns 1 when the cell set has no
 * pager.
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

public class PageCount extends Function {
	private ICellSet cellSet;

	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgall" + mm.getMessage("function.invalidParam"));
		}

		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgall" + mm.getMessage("Expression.missingCs"));
		}

		Pager pager = cellSet.getPager();
		// No pager means the whole cell set counts as one page.
		if (pager == null) return new Integer(1);

		if (option != null && option.indexOf('x') != -1) {
			return new Integer(pager.getXPageCount());
		} else {
			return new Integer(pager.getYPageCount());
		}
	}

	public Node optimize(Context ctx) {
		return this;
	}

	protected void setParameter(ICellSet cellSet, Context ctx, String option) {
		this.cellSet = cellSet;
		super.setParameter(cellSet, ctx, option);
	}
}
