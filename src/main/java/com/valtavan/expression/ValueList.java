/*
 * Builds a Sequence from a bracketed value list. calculate dispatches on the parameter's type: no
 * parameter gives an empty sequence, and a single leaf gives a one-element sequence. A comma list
 * adds one element per item, with range items flattened into it, and a lone colon range returns
 * rangeSequence's result. rangeSequence takes its mode from what the first endpoint resolves to. A
 * cell gives the values of every cell in the rectangle between the two cells, row-major and walked
 * from the first cell toward the second. A Row or Col gives one new Row or Col object per index
 * between the endpoints. Every rejected input raises an RQException prefixed with "[]".
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

/**
 * 值列表表达式[exp,...]对应的类
 *
 */
public class ValueList extends Function {
	/**
	 * 将两个参数之间的值组成列表返回，参数可以是单元格、行或者列
	 * @param p1 IParam 第一个参数
	 * @param p2 IParam 第二个参数
	 * @param ctx Context 计算上下文
	 * @return Sequence
	 */
	private Sequence rangeSequence(IParam p1, IParam p2, Context ctx) {
		// Both endpoints must be present; a range with either side missing fails with an
		// invalid-parameter error.
		if (p1 == null || p2 == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		}
		
		Expression exp1 = p1.getLeafExpression();
		Expression exp2 = p2.getLeafExpression();
		
		// 计算单元格
		INormalCell cell1;
		// Cell mode is chosen by the first endpoint alone. Once it resolves to a cell, the second
		// endpoint must also resolve to a cell, or the range is rejected; there is no fallback to
		// Row/Col handling.
		if ((cell1 = exp1.calculateCell(ctx)) != null) {
			INormalCell cell2 = exp2.calculateCell(ctx);
			if (cell2 == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			// 单元格不一致抛出异常
			ICellSet cs = cell1.getCellSet();
			// This is a reference comparison, so both cells must belong to the very same cell set
			// object.
			if (cell2.getCellSet() != cs) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			int col1 = cell1.getCol();
			int row1 = cell1.getRow();
			int col2 = cell2.getCol();
			int row2 = cell2.getRow();
			
			// 向下向右
			if (row1 <= row2) {
				if (col1 <= col2) {
					// The count is rows times columns. For example, (row 2, col 3) to (row 4, col
					// 5) gives 3*3=9 values: row 2 cols 3..5, then row 3, then row 4.
					int len = (row2 - row1 + 1) * (col2 - col1 + 1);
					Sequence result = new Sequence(len);

					// The outer loop walks rows, so rows are the major order in all four direction
					// branches.
					for (int r = row1; r <= row2; ++r) {
						for (int c = col1; c <= col2; ++c) {
							result.add(cs.getCell(r, c).getValue(true));
						}
					}

					return result;
				} else {
					// 向下向左
					int len = (row2 - row1 + 1) * (col1 - col2 + 1);
					Sequence result = new Sequence(len);
					
					for (int r = row1; r <= row2; ++r) {
						for (int c = col1; c >= col2; --c) {
							result.add(cs.getCell(r, c).getValue(true));
						}
					}
					
					return result;
				}
			} else {
				// 向上向右
				if (col1 <= col2) {
					int len = (row1 - row2 + 1) * ((col2 - col1) + 1);
					Sequence result = new Sequence(len);

					// Rows are walked upward from row1, so the first cell's row always comes
					// first.
					for (int r = row1; r >= row2; --r) {
						for (int c = col1; c <= col2; ++c) {
							result.add(cs.getCell(r, c).getValue(true));
						}
					}

					return result;
				} else {
					// 向上向左
					int len = (row1 - row2 + 1) * (col1 - col2 + 1);
					Sequence result = new Sequence(len);

					// Both axes are reversed, so the first element is the first cell's value and
					// the last is the second cell's.
					for (int r = row1; r >= row2; --r) {
						for (int c = col1; c >= col2; --c) {
							result.add(cs.getCell(r, c).getValue(true));
						}
					}

					return result;
				}
			}
		}

		Object val1, val2;
		// Outside cell mode, the runtime type of the first value picks Row or Col mode. The second
		// value must be of the same kind and from the same cell set.
		if ((val1 = exp1.calculate(ctx)) instanceof Row) {
			val2 = exp2.calculate(ctx);
			if (!(val2 instanceof Row)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			Row row1 = (Row) val1;
			Row row2 = (Row) val2;
			ICellSet cs = row1.getCellSet();
			if (row2.getCellSet() != cs) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			int srcRow = row1.getRow();
			int destRow = row2.getRow();
			// One new Row is created per row number, inclusive, in the direction from the first to
			// the second. For example, rows 5 to 3 give rows 5, 4, 3.
			if (srcRow <= destRow) {
				Sequence result = new Sequence(destRow - srcRow + 1);

				for (int r = srcRow; r <= destRow; ++r) {
					result.add(new Row(cs, r));
				}

				return result;
			} else {
				Sequence result = new Sequence(srcRow - destRow + 1);

				for (int r = srcRow; r >= destRow; --r) {
					result.add(new Row(cs, r));
				}

				return result;
			}
		} else if (val1 instanceof Col) {
			val2 = exp2.calculate(ctx);
			if (!(val2 instanceof Col)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			Col col1 = (Col) val1;
			Col col2 = (Col) val2;
			ICellSet cs = col1.getCellSet();
			if (col2.getCellSet() != cs) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("[]" + mm.getMessage("function.invalidParam"));
			}
			
			int srcCol = col1.getCol();
			int destCol = col2.getCol();
			// Same scheme as the Row case, applied to column indexes; for example, columns 2 to 4
			// give three Col objects.
			if (srcCol <= destCol) {
				Sequence result = new Sequence(destCol - srcCol + 1);

				for (int c = srcCol; c <= destCol; ++c) {
					result.add(new Col(cs, c));
				}

				return result;
			} else {
				Sequence result = new Sequence(srcCol - destCol + 1);

				for (int c = srcCol; c >= destCol; --c) {
					result.add(new Col(cs, c));
				}

				return result;
			}
		} else {
			// A first endpoint that is neither a cell, a Row nor a Col is rejected.
			MessageManager mm = EngineMessage.get();
			throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		}
	}

	/**
	 * 返回一个值列表
	 * @param ctx Context 计算上下文
	 * @return result Object 结果
	 */
	public Object calculate(Context ctx) {
		// Empty brackets yield an empty sequence rather than an error.
		if (param == null) {
			return new Sequence(0);
		}
		
		char type = param.getType();
		// Type '\0' means a single leaf with no separator; its value is wrapped in a one-element
		// sequence.
		if (type == '\0') {
			Expression exp = param.getLeafExpression();
			Sequence result = new Sequence(1);
			result.add(exp.calculate(ctx));
			return result;
		} else if (type == ',') {
			int size = param.getSubSize();
			Sequence result = new Sequence(size);
			
			for (int i = 0; i < size; ++i) {
				IParam sub = param.getSub(i);
				// An empty slot adds null, so element positions still match the written list.
				if (sub == null) {
					result.add(null);
				} else if (sub.isLeaf()) {
					result.add(sub.getLeafExpression().calculate(ctx));
				} else {
					// A non-leaf item is a range and is flattened with addAll. For example, a
					// plain item plus a three-cell range gives four elements, not two.
					result.addAll(rangeSequence(sub.getSub(0), sub.getSub(1), ctx));
				}
			}
			
			return result;
		} else if (type == ':') {
			// A lone range is returned as built, without extra wrapping.
			return rangeSequence(param.getSub(0), param.getSub(1), ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		}
	}

	/**
	 * Only the parameters are optimized in place; the node itself is returned unchanged and is
	 * never folded into a constant.
	 */
	public Node optimize(Context ctx) {
		if (param != null) {
			param.optimize(ctx);
		}
		
		return this;
	}
}
