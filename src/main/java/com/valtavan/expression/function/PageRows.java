/*
 * Expression function that lists the rows on the current page as a sequence of Row objects bound
 * to the cell set stored by setParameter. With a pager, the rows come from its current-page row
 * numbers in their given order. Without one, every row of the cell set is returned.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.Pager;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

public class PageRows extends Function {
	private ICellSet cellSet;

	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgrow" + mm.getMessage("function.invalidParam"));
		}

		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pgrow" + mm.getMessage("Expression.missingCs"));
		}

		Pager pager = cellSet.getPager();
		if (pager == null) {
			// Row numbers start at 1, so a cell set of 3 rows yields rows 1 to 3.
			int rows = cellSet.getRowCount();
			Sequence result = new Sequence(rows);

			for(int i = 1; i <= rows; ++i) {
				result.add(new Row(cellSet, i));
			}

			return result;
		} else {
			int []rows = pager.getCurrentPageRows();
			int count = rows.length;
			Sequence result = new Sequence(count);

			for (int i = 0; i < count; ++i) {
				result.add(new Row(cellSet, rows[i]));
			}

			return result;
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
