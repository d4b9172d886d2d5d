/*
 * Expression function that builds sequences: either a numeric range, or a run of Row or Col
 * objects in one cell set. The number of leaf arguments picks the form. One argument counts up
 * from 1 to the given number, row or column; two arguments span from start to end. Any other
 * count, a null argument or a mixed pair of types raises an error.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * to(end)
 * @param	end	结束值,包含结束值
 * to(start,end)
 * @param start 开始值,包含开始值
 * @param end	结束值，包含结束值
 * @param	option	s：end为从start起的个数
 * to(param)
 * @param param 若为整型数返回1-param这样的序列
 * 				若为行或列对象，则返回1-param 系列对象序列
 */
public class To extends Function
{
	public Object calculate(Context ctx)
	{
		ArrayList<Expression> list = new ArrayList<Expression>(2);
		if (param != null) param.getAllLeafExpression(list);
		int size = list.size();

		if (size == 1) {
			Expression param = list.get(0);
			if (param == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("to" + mm.getMessage("function.invalidParam"));
			}

			Object endObj = param.calculate(ctx);
			if (endObj instanceof Number) {
				// The value is truncated to int, so 3.9 gives the range 1 to 3.
				int end = ((Number)endObj).intValue();
				// Zero or a negative end yields an empty sequence rather than a descending range.
				if (end > 0) {
					return new Sequence(1, end);
				} else {
					return new Sequence(0);
				}
			} else if (endObj instanceof Row) {
				Row row = (Row)endObj;
				ICellSet cs = row.getCellSet();
				// A Row argument stands for its row number n and gives rows 1 to n of the same
				// cell set, so row 4 gives four Row objects.
				int n = row.getRow();
				Sequence seq = new Sequence(n);
				for (int i = 1; i <= n; ++i) {
					seq.add(new Row(cs, i));
				}
				
				return seq;
			} else if (endObj instanceof Col) {
				Col col = (Col)endObj;
				ICellSet cs = col.getCellSet();
				int n = col.getCol();
				Sequence seq = new Sequence(n);
				for (int i = 1; i <= n; ++i) {
					seq.add(new Col(cs, i));
				}
				
				return seq;
			} else {				
				MessageManager mm = EngineMessage.get();
				throw new RQException("to" + mm.getMessage("function.paramTypeError"));
			}
		} else if (size == 2) {
			Expression startParam = list.get(0);
			Expression endParam = list.get(1);
			if (startParam == null || endParam == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("to" + mm.getMessage("function.invalidParam"));
			}

			Object startObj = startParam.calculate(ctx);
			Object endObj = endParam.calculate(ctx);
			if (startObj instanceof Number && endObj instanceof Number) {
				int start = ((Number)startObj).intValue();
				int end = ((Number)endObj).intValue();
				// With option s, the end argument is a count: start 3 and count 4 give end
				// 3+4-1=6, while start 10 and count -3 give end 10-3+1=8.
				if (option != null && option.indexOf('s') != -1) {
					if (end >= 0)
						end = start + end - 1;
					else 
						end = start + end + 1;
				}
				
				return new Sequence(start, end);
			} else if (startObj instanceof Row && endObj instanceof Row) {
				Row startRow = (Row)startObj;
				Row endRow = (Row)endObj;

				ICellSet cs = startRow.getCellSet();
				// Both rows must belong to the very same cell set object; the check is by
				// reference.
				if (endRow.getCellSet() != cs) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("to" + mm.getMessage("function.invalidParam"));
				}

				int start = startRow.getRow();
				int end = endRow.getRow();
				// Row ranges run in either direction: start 5 and end 2 give n=4 rows, listed 5,
				// 4, 3, 2.
				if (start <= end) {
					int n = end - start + 1;
					Sequence seq = new Sequence(n);
					for (int i = start; i <= end; ++i) {
						seq.add(new Row(cs, i));
					}
					
					return seq;
				} else {
					int n = start - end + 1;
					Sequence seq = new Sequence(n);
					for (int i = start; i >= end; --i) {
						seq.add(new Row(cs, i));
					}
					
					return seq;
				}
			} else if (startObj instanceof Col && endObj instanceof Col) {
				Col startCol = (Col)startObj;
				Col endCol = (Col)endObj;

				ICellSet cs = startCol.getCellSet();
				// As with rows, both columns must come from the same cell set object.
				if (endCol.getCellSet() != cs) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("to" + mm.getMessage("function.invalidParam"));
				}

				int start = startCol.getCol();
				int end = endCol.getCol();
				// Columns follow the same rule: start 1 and end 3 give columns 1, 2, 3, and
				// reversed bounds list them downward.
				if (start <= end) {
					int n = end - start + 1;
					Sequence seq = new Sequence(n);
					for (int i = start; i <= end; ++i) {
						seq.add(new Col(cs, i));
					}
					
					return seq;
				} else {
					int n = start - end + 1;
					Sequence seq = new Sequence(n);
					for (int i = start; i >= end; --i) {
						seq.add(new Col(cs, i));
					}
					
					return seq;
				}
			} else {				
				MessageManager mm = EngineMessage.get();
				throw new RQException("to" + mm.getMessage("function.paramTypeError"));
			}
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("to" + mm.getMessage("function.invalidParam"));
		}
	}
	
	public Node optimize(Context ctx)
	{
		if (param != null) {
			param.optimize(ctx);
		}

		return this;
	}
}
