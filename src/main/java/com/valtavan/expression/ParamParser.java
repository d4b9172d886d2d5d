/*
 * Recursively builds a parameter tree from argument text. Each level tries the separators in order
 * semicolon, comma, colon, starting from its own level, and splits at the first one present. Each
 * piece is then parsed only with the finer separators that follow it. Text with none of them
 * becomes a leaf expression.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.dm.Context;

import java.util.ArrayList;

/**
 * 函数参数解析器：把括号中的参数串按分号、逗号、冒号三层拆成参数树，
 * 如"a,b:c;d"拆成分号节点[逗号节点[a, 冒号节点[b, c]], d]，空项为null
 */
public class ParamParser {
	private static final char []SEPARATORS = {IParam.Semicolon, IParam.Comma, IParam.Colon};

	private ParamParser() {
	}

	/**
	 * 解析参数串
	 * @param text 参数串
	 * @param cs 网格，叶子表达式中的单元格引用用它解析，可为null
	 * @param ctx 计算上下文，可为null
	 * @return 参数树，参数串为空时返回null
	 */
	public static IParam parse(String text, ICellSet cs, Context ctx) {
		return parse(text, 0, cs, ctx);
	}

	private static IParam parse(String text, int level, ICellSet cs, Context ctx) {
		// Empty or blank text yields null, which becomes a null slot in the parent; "a,,b" has a
		// null middle item.
		if (text == null || text.trim().length() == 0) return null;

		for (int i = level; i < SEPARATORS.length; ++i) {
			char sep = SEPARATORS[i];
			ArgumentTokenizer at = new ArgumentTokenizer(text, sep);
			// Fewer than two tokens means this separator is absent, so the next finer one is
			// tried; "a:b" skips semicolon and comma.
			if (at.countTokens() < 2) continue;

			ArrayList<IParam> subs = new ArrayList<IParam>();
			while (at.hasMoreTokens()) {
				// Passing i + 1 means the pieces are split only by finer separators, which fixes
				// the nesting order.
				subs.add(parse(at.nextToken(), i + 1, cs, ctx));
			}
			return new ParamTree(sep, subs.toArray(new IParam[subs.size()]));
		}

		// No separator was found at this level or below, so the whole text is parsed as an
		// expression using the cell set and context.
		return new ParamTree(new Expression(cs, ctx, text));
	}
}
