package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

/**
 * 判断是否定义了指定名字的变量（参数），ifv(x)
 * 在上下文、工作簿和空间中依次查找，找到返回true，否则返回false
 */
public class IfVariable extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifv" + mm.getMessage("function.invalidParam"));
		}

		// The parameter is read as a name and never calculated, since an undefined name would
		// fail to calculate. ifv(x) and ifv("x") ask the same.
		String name = param.getLeafExpression().getIdentifierName();
		return Boolean.valueOf(EnvUtil.getParam(name, ctx) != null);
	}

	/**
	 * Returns itself, so the answer is read from the context when the expression is calculated,
	 * not fixed when it is parsed.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
