/*
 * Evaluates the sib function. It takes the current cell of the cell set stored by setParameter and
 * evaluates the single numeric parameter. It then asks a Row or Col built over that cell's row or
 * column for the sibling at that position. setParameter must run before calculate, because
 * calculate fails with a missing-cell-set error while cellSet is still null.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Col;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

public class Sib extends Function {
	/**
	 * Set only in setParameter and read on every calculate call.
	 */
	private ICellSet cellSet;
  
	public Object calculate(Context ctx) {
		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sib" + mm.getMessage("Expression.missingCs"));
		}

		INormalCell cell = cellSet.getCurrent();
		if (cell == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sib" + mm.getMessage("Expression.missingCs"));
		}

		// The parameter is required and must be one plain value; an absent parameter or a comma
		// list is rejected before anything is evaluated.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sib" + mm.getMessage("function.invalidParam"));
		}
		
		Object obj = param.getLeafExpression().calculate(ctx);
		if (!(obj instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sib" + mm.getMessage("function.paramTypeError"));
		}

		// intValue truncates toward zero, so a parameter of 2.7 becomes position 2.
		int sibPos = ((Number)obj).intValue();
		// The c option picks the current cell's column; no option, or any option without c, picks
		// its row.
		if (option != null && option.indexOf('c') != -1) {
			Col col = new Col(cellSet, cell.getCol());
			return col.sib(sibPos);
		} else {
			Row row = new Row(cellSet, cell.getRow());
			return row.sib(sibPos);
		}
	}
	
	public Node optimize(Context ctx) {
		return this;
	}
	
	protected void setParameter(ICellSet cs, Context ctx, String param) {
		// Stored before delegating, so the cell set is in place for calculate however the
		// superclass handles the text.
		cellSet = cs;
		super.setParameter(cs, ctx, param);
	}
}
