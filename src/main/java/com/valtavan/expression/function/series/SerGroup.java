/*
 * Groups the source sequence by key expressions. With a semicolon, the part before it gives the
 * key fields and the part after it the aggregates, and each group becomes a record. Without a
 * semicolon, a name on any key asks for records, and otherwise the result is the member groups
 * themselves.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 分组
 * A.group(x1,x2,...) 按x值分组，返回各组组成的序列，组的次序为首次出现的次序
 * A.group(x1:F1,...;y1:G1,...) 分组汇总，每组生成一条记录：F为分组值，G为汇总值，y计算时~为该组，
 * 如A.group(dept;~.sum(amount):total)
 * 选项o：只把相邻的同值成员分为一组；1：每组只取第一个成员
 */
public class SerGroup extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("group" + mm.getMessage("function.missingParam"));
		}

		if (param.getType() == IParam.Semicolon) {
			// The semicolon form needs exactly two parts, and the key part may not be empty.
			if (param.getSubSize() != 2 || param.getSub(0) == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("group" + mm.getMessage("function.invalidParam"));
			}

			ParamInfo2 groups = ParamInfo2.parse(param.getSub(0), "group", true, false);
			// An empty part after ';' groups into records with no aggregate fields.
			Expression []aggrExps = null;
			String []aggrNames = null;
			if (param.getSub(1) != null) {
				ParamInfo2 aggrs = ParamInfo2.parse(param.getSub(1), "group", true, false);
				aggrExps = aggrs.getExpressions1();
				aggrNames = aggrs.getExpressionStrs2();
			}
			return srcSeries.group(groups.getExpressions1(), groups.getExpressionStrs2(),
					aggrExps, aggrNames, option, ctx);
		}

		// A plain list of keys, such as A.group(dept) or A.group(dept:d).
		ParamInfo2 pi = ParamInfo2.parse(param, "group", true, false);
		String []names = pi.getExpressionStrs2();
		for (String name : names) {
			// A named group field asks for records rather than member groups.
			if (name != null) {
				return srcSeries.group(pi.getExpressions1(), names, null, null, option, ctx);
			}
		}
		// No key is named, so each group is a sequence of the source members.
		return srcSeries.group(pi.getExpressions1(), option, ctx);
	}
}
