/*
 * Evaluates subx, which selects cells around the current cell by row and column offset ranges and
 * passes them to the static Row.sub. The parameter is split first. A comma pair gives a row range
 * and then a column range, while a single value or a colon range gives only the row range. Each
 * range is then reduced to from and to integers, and every bound that is not supplied stays at 1.
 * The four numbers go to Row.sub together with the current cell. setParameter supplies the cell
 * set and must run before calculate.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

/**
 * 有两个参数，是上下前后左右的距离。
	参数可以是一个，
	也可以是两个，用“,”分开，此时每个参数可以是一个距离参数，也可以是距离范围，用“:”分隔。
	当然也可能不输入参数，此时相当于参数是“1”
 *
 */
public class Subx extends Function {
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

		// Both stay null when the call has no parameter, which leaves all four bounds at 1.
		IParam rowRangeParam = null;
		IParam colRangeParam = null;
		if(param != null) {
			char pt = param.getType();
			// A comma form must have exactly two parts. For example, subx(1,2:3) gives row part 1
			// and column part 2:3.
			if(pt == ',') {
				if(param.getSubSize() != 2) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("subx" + mm.getMessage("function.invalidParam"));
				}
				
				rowRangeParam = param.getSub(0);
				colRangeParam = param.getSub(1);
			} else if (pt == ':') {
				rowRangeParam = param;
			} else if(pt == 0) {
				rowRangeParam = param;
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("subx" + mm.getMessage("function.invalidParam"));
			}
		}

		// These defaults survive for any range or side that is not supplied.
		int rowFrom = 1, rowTo = 1, colFrom = 1, colTo = 1;
		if (rowRangeParam != null) {
			// A single value sets only the from bound. subx(3) therefore gives rowFrom 3 and rowTo
			// 1.
			if(rowRangeParam.isLeaf()) {
				Expression it = rowRangeParam.getLeafExpression();
				Object obj = it.calculate(ctx);
				if (obj instanceof Number) {
					rowFrom = ((Number)obj).intValue();
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
				}
			} else {
				// A range that is not a leaf must have exactly two sides. A side that is null
				// keeps its default of 1.
				if(rowRangeParam.getSubSize() != 2) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("subx" + mm.getMessage("function.invalidParam"));
				}
				
				IParam it = rowRangeParam.getSub(0);
				if(it != null) {
					// Each side is evaluated as a leaf expression, and its number is truncated by
					// intValue.
					Object obj = it.getLeafExpression().calculate(ctx);
					if (obj instanceof Number) {
						rowFrom = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
					}
				}
				
				it = rowRangeParam.getSub(1);
				if(it != null) {
					Object obj = it.getLeafExpression().calculate(ctx);
					if (obj instanceof Number) {
						rowTo = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
					}
				}
			}
		}
		
		// The column part is resolved the same way as the row part, but it exists only in the
		// comma form.
		if (colRangeParam != null) {
			if(colRangeParam.isLeaf()) {
				Expression it = colRangeParam.getLeafExpression();
				Object obj = it.calculate(ctx);
				if (obj instanceof Number) {
					colFrom = ((Number)obj).intValue();
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
				}
			} else {
				if(colRangeParam.getSubSize() != 2) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("subx" + mm.getMessage("function.invalidParam"));
				}
				
				IParam it = colRangeParam.getSub(0);
				if(it != null) {
					Object obj = it.getLeafExpression().calculate(ctx);
					if (obj instanceof Number) {
						colFrom = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
					}
				}
				
				it = colRangeParam.getSub(1);
				if(it != null) {
					Object obj = it.getLeafExpression().calculate(ctx);
					if (obj instanceof Number) {
						colTo = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("subx" + mm.getMessage("function.paramTypeError"));
					}
				}
			}
		}
		
		// The current cell is passed directly, so the offsets are taken relative to it.
		return Row.sub(cell, rowFrom, rowTo, colFrom, colTo);
	}
	
	public Node optimize(Context ctx) {
		return this;
	}
	
	protected void setParameter(ICellSet cs, Context ctx, String param) {
		cellSet = cs;
		super.setParameter(cs, ctx, param);
	}
}
