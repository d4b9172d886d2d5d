/*
 * Expression function giving the current page number from the bound cell set's pager: the vertical
 * one by default, the horizontal one with option x. setParameter must have stored the cell set
 * before calculate, which rejects any argument and answers 1 when there is no pager.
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

public class PageNo extends Function {
	private ICellSet cellSet;

	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgno" + mm.getMessage("function.invalidParam"));
		}

		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgno" + mm.getMessage("Expression.missingCs"));
		}

		Pager pager = cellSet.getPager();
		// Without a pager the cell set counts as page 1.
		if (pager == null) return new Integer(1);

		if (option != null && option.indexOf('x') != -1) {
			return new Integer(pager.getCurrentXPageNo());
		} else {
			return new Integer(pager.getCurrentYPageNo());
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
