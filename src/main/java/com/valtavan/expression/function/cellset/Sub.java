/*
 * Evaluates sub by reading up to two numeric leaf parameters as a from/to range and passing them
 * to Row.sub or Col.sub. The range applies to the current cell's row, or to its column when the
 * option contains c. Each bound defaults to 1 when it is not supplied. The cell set comes from
 * setParameter, which must run before calculate.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 求当前单元格所在行或列上指定坐标区间范围内的子单元格，
 * 选项c表示按列，否则按行；省略的参数取1
 */
public class Sub extends Function {
	/**
	 * Assigned only in setParameter; calculate relies on it to find the current cell.
	 */
	private ICellSet cellSet;
  
	public Object calculate(Context ctx) {
		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sub" + mm.getMessage("Expression.missingCs"));
		}

		INormalCell cell = cellSet.getCurrent();
		if (cell == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sub" + mm.getMessage("Expression.missingCs"));
		}

		// These defaults stay when there is no parameter or a leaf slot is null. For example,
		// sub(3) has one leaf, so from becomes 3 and to stays 1.
		int from = 1, to = 1;
		if (param != null) {
			// getAllLeafExpression flattens the parameter tree into this list, so each entry is
			// one bound.
			ArrayList<Expression> leafs = new ArrayList<Expression>(2);
			param.getAllLeafExpression(leafs);
			int size = leafs.size();

			// Three or more leaves are rejected rather than ignored.
			if (size > 2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("sub" + mm.getMessage("function.invalidParam"));
			}

			Expression it = leafs.get(0);
			if (it != null) {
				Object obj = it.calculate(ctx);
				if (obj instanceof Number) {
					// intValue truncates, so 2.9 becomes 2.
					from = ((Number)obj).intValue();
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("sub" + mm.getMessage("function.paramTypeError"));
				}
			}

			// The second bound is read only when a second leaf exists; otherwise to keeps its
			// default of 1.
			if (size == 2) {
				it = leafs.get(1);
				if (it != null) {
					Object obj = it.calculate(ctx);
					if (obj instanceof Number) {
						to = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("sub" + mm.getMessage("function.paramTypeError"));
					}
				}
			}
		}
		
		// The c option selects the current cell's column; without it the current cell's row is
		// used.
		if (option != null && option.indexOf('c') != -1) {
			Col col = new Col(cellSet, cell.getCol());
			return col.sub(from, to);
		} else {
			Row row = new Row(cellSet, cell.getRow());
			return row.sub(from, to);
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
