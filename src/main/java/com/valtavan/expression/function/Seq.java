/*
 * Expression function that returns a position number. When the compute stack is empty, it gives
 * the sequence number of the current cell's row, or of its column with option c. Otherwise it
 * takes the first Sequence in the stack list and asks it for a position using a numeric layer and
 * one or two level names. Those names are translated through the cell set when it is a DataList.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回序列对象在序表或序列中的位置，如果不是在上下文环境中，返回当前格所在行或列的序号
 * 参数：该序以外的上一级或多级序对象
 * 单元格选项， c：取当前格所在列的序号，缺省取所在行的序号
 */
public class Seq extends Function
{
	private ICellSet cellSet;

	/**
	 * Needs both a cell set from setParameter and a current cell; either one missing raises the
	 * same missing-cell-set error.
	 */
	private Object currentCellSeq()
	{
		if (cellSet == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("Expression.missingCs"));
		}

		INormalCell cell = cellSet.getCurrent();
		if (cell == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("Expression.missingCs"));
		}

		// Row is the default; only an option containing c switches to the column.
		if (option == null || option.indexOf('c') == -1) {
			Row row = new Row(cellSet, cell.getRow());
			return new Integer(row.seq());
		} else {
			Col col = new Col(cellSet, cell.getCol());
			return new Integer(col.seq());
		}
	}
	
	public Object calculate(Context ctx)
	{
		ComputeStack stack = ctx.getComputeStack();
		if (stack.isStackEmpty()) {
			return currentCellSeq();
		}

		Sequence seq = null;
		List<?> stackList = stack.getStackList();
		// Scans from index 0 and stops at the first Sequence, so later sequences in the stack are
		// ignored and non-sequence entries are skipped.
		for (int i = 0, size = stackList.size(); i < size; ++i) {
			Object obj = stackList.get(i);
			if (obj instanceof Sequence) {
				seq = (Sequence)obj;
				break;
			}
		}
		
		if (seq == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownExpression") + "seq");
		}

		ArrayList<Expression> list = new ArrayList<Expression>(3);
		if (param != null) param.getAllLeafExpression(list);
		int size = list.size();
		
		// Inside a stack context the call needs two or three arguments: a layer and one or two
		// level names.
		if (size < 2 || size > 3) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("function.invalidParam"));
		}

		Expression param = list.get(0);
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("function.invalidParam"));
		}
		
		Object value = param.calculate(ctx);
		if (!(value instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("function.paramTypeError"));
		}
		// Any Number is accepted and truncated, so a layer of 2.7 becomes 2.
		int layer = ((Number)value).intValue();
		
		param = list.get(1);
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("seq" + mm.getMessage("function.invalidParam"));
		}

		if (size == 2) {
			// Level arguments are read as identifier names, not evaluated.
			String level = param.getIdentifierName();
			if (cellSet instanceof DataList) {
				level = ((DataList)cellSet).getLevel(level);
			}

			return new Integer(seq.seq(layer, level));
		} else {
			param = list.get(2);
			if (param == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("seq" + mm.getMessage("function.invalidParam"));
			}

			String level1 = list.get(1).getIdentifierName();
			String level2 = list.get(2).getIdentifierName();
			if (cellSet instanceof DataList) {
				level1 = ((DataList)cellSet).getLevel(level1);
				level2 = ((DataList)cellSet).getLevel(level2);
			}

			return new Integer(seq.seq(layer, level1, level2));
		}
	}

	/**
	 * Only the arguments are optimized; the node itself stays, since its value depends on the
	 * compute stack and current cell at run time.
	 */
	public Node optimize(Context ctx)
	{
		if (param != null) {
			param.optimize(ctx);
		}

		return this;
	}
	
	protected void setParameter(ICellSet cellSet, Context ctx, String option)  {
		this.cellSet = cellSet;
		super.setParameter(cellSet, ctx, option);
	}
}
