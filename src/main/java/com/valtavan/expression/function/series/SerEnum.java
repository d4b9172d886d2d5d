package com.valtavan.expression.function.series;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 按条件枚举分组：E为条件表达式串组成的序列，串中的?代表成员的y值，
 * 成员归入它满足的第一个条件对应的组，返回与E等长的各组组成的序列
 * A.enum(E) y为成员本身，如[1,5,12].enum(["?<3","?<10"])为[[1],[5]]
 * A.enum(E,y)
 * 选项r：成员归入它满足的每个条件的组；n：多出一组，放不满足任何条件的成员
 */
public class SerEnum extends SeriesFunction {
	private ICellSet cellSet;

	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0 || size > 2 || leafList.get(0) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("enum" + mm.getMessage("function.invalidParam"));
		}

		Object obj = leafList.get(0).calculate(ctx);
		if (!(obj instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("enum" + mm.getMessage("function.paramTypeError"));
		}

		// Conditions are parsed against the cell set of the enum expression, so they may refer to
		// its cells as well; the member is current while a condition is calculated.
		Expression exp = size == 2 ? leafList.get(1) : null;
		return Sequence.enumerate(new Sequence[] {(Sequence)obj, srcSeries}, new Expression[] {null, exp},
				new String[] {null, option}, null, ctx, cellSet).get(1);
	}

	/**
	 * Keeps the cell set so that the condition strings can be parsed against it.
	 */
	protected void setParameter(ICellSet cs, Context ctx, String paramStr) {
		cellSet = cs;
		super.setParameter(cs, ctx, paramStr);
	}
}
