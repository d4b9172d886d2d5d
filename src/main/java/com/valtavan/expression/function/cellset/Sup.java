/*
 * Evaluates sup. It reads an optional single numeric parameter and passes it to Row.sup or Col.sup
 * for the current cell's row or column. The column is used when the option contains c.
 * setParameter stores the cell set and must run before calculate, or calculate fails with a
 * missing-cell-set error.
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

/**
 * 求当前单元格所在行或列上前面的第n个单元格
 */
public class Sup extends Function {
	/**
	 * Assigned only in setParameter; calculate reads it to get the current cell.
	 */
	private ICellSet cellSet;
  
	public Object calculate(Context ctx) {
		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sup" + mm.getMessage("Expression.missingCs"));
		}

		INormalCell cell = cellSet.getCurrent();
		if (cell == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sup" + mm.getMessage("Expression.missingCs"));
		}

		// This value is passed unchanged when the call has no parameter.
		int supPos = -1;
		if (param != null) {
			// A comma list is rejected rather than being reduced to its first part.
			if (!param.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("sup" + mm.getMessage("function.invalidParam"));
			}
			
			Object obj = param.getLeafExpression().calculate(ctx);
			if (obj instanceof Number) {
				// intValue truncates, so 1.8 becomes 1.
				supPos = ((Number)obj).intValue();
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("sup" + mm.getMessage("function.paramTypeError"));
			}
		}
		
		// The c option chooses the column; otherwise the current cell's row is used.
		if (option != null && option.indexOf('c') != -1) {
			Col col = new Col(cellSet, cell.getCol());
			return col.sup(supPos);
		} else {
			Row row = new Row(cellSet, cell.getRow());
			return row.sup(supPos);
		}
	}
	
	public Node optimize(Context ctx) {
		return this;
	}
	
	protected void setParameter(ICellSet cs, Context ctx, String param) {
		cellSet = cs;
		super.setParameter(cs, ctx, param);
	}
}
