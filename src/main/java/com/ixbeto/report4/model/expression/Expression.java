/*
 * Wraps an engine expression built from report syntax after rewriting. Construction never throws a
 * parse error; it stores the error and rethrows it on every calculate. The report-context
 * calculate pushes a CalcContext for the duration of the evaluation and turns a sequence result
 * into an ArrayList. The engine-context overload evaluates directly and does not convert the
 * result.
 */
package com.ixbeto.report4.model.expression;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.IReport;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Sequence;

import java.util.ArrayList;

/**
 * 报表表达式。解析和计算交给引擎的表达式（com.valtavan.expression.Expression），报表的计算环境映射为引擎的变量（见CalcContext）。
 * 报表写法与引擎写法不同之处：@name表示参数name（数据集参数的写法），换为name；
 * 数据集.字段取数据集当前行（范围内的第一行）的字段值，换为引擎中当前行的变量（数据集名后加#）的字段
 */
public class Expression {
	private final String expStr;
	private final IReport ecs;
	private final com.valtavan.expression.Expression exp;
	/**
	 * This is set when parsing failed. exp is then null, and both calculate methods throw this
	 * same exception object on every call.
	 */
	private final RQException error;

	/**
	 * @param ctx 报表的计算环境
	 * @param str 表达式串
	 */
	public Expression(Context ctx, String str) {
		this(null, ctx, str);
	}

	/**
	 * 表达式的语法错误在计算时抛出
	 * @param ecs 表达式中的单元格名称所指的报表，可为null
	 * @param ctx 报表的计算环境
	 * @param str 表达式串
	 */
	public Expression(IReport ecs, Context ctx, String str) {
		this.expStr = str;
		this.ecs = ecs;
		com.valtavan.expression.Expression exp = null;
		RQException error = null;
		try {
			// The rewrite needs a context so isDataSet can recognise data set names.
			// CalcContext.get reuses the running context when the parse happens inside a
			// calculation.
			exp = new com.valtavan.expression.Expression(toEngineExp(str, CalcContext.get(ctx, ecs)));
		} catch (RQException e) {
			error = e;
		}
		this.exp = exp;
		this.error = error;
	}

	/**
	 * Wraps an already parsed engine expression with no cell report, so cell names resolve only
	 * through the context that calculate receives.
	 */
	Expression(com.valtavan.expression.Expression exp) {
		this.expStr = exp.toString();
		this.ecs = null;
		this.exp = exp;
		this.error = null;
	}

	/**
	 * 计算表达式，引擎的序列转换为List
	 * @param isInput 是否是填报时的计算，值的计算方法相同
	 */
	public Object calculate(Context ctx, boolean isInput) {
		if (error != null) {
			throw error;
		}
		// begin puts the context on this thread's stack, so expressions and functions created
		// during the evaluation pick up the same context.
		CalcContext cc = CalcContext.get(ctx, ecs);
		cc.begin();
		try {
			return toReportValue(exp.calculate(cc));
		} finally {
			// end runs in finally, so the context leaves the thread's stack even when evaluation
			// throws.
			cc.end();
		}
	}

	/**
	 * 在引擎的上下文中计算，结果不转换。报表计算时用
	 */
	public Object calculate(com.valtavan.dm.Context ctx) {
		if (error != null) {
			throw error;
		}
		return exp.calculate(ctx);
	}

	public String toString() {
		return expStr;
	}

	/**
	 * Only the top level is converted; a sequence nested inside stays an engine Sequence inside
	 * the list. An ExpandValues result loses its row ranges here, because only the values are
	 * copied.
	 */
	private static Object toReportValue(Object value) {
		if (!(value instanceof Sequence)) {
			return value;
		}
		Sequence seq = (Sequence) value;
		ArrayList list = new ArrayList(seq.length());
		for (int i = 1; i <= seq.length(); i++) {
			list.add(seq.get(i));
		}
		return list;
	}

	/**
	 * 把报表写法换成引擎写法：引号外名字开头的@去掉；数据集名后接.字段时，数据集名后加#
	 */
	static String toEngineExp(String str, CalcContext cc) {
		if (str == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(str.length());
		int len = str.length();
		for (int i = 0; i < len;) {
			char c = str.charAt(i);
			if (c == '"' || c == '\'') {
				// Quoted text is copied unchanged. When scanQuotation returns a negative value,
				// the rest of the string is copied as it is.
				int end = Sentence.scanQuotation(str, i);
				end = end < 0 ? len : end + 1;
				sb.append(str, i, end);
				i = end;
			} else if (KeyWord.isSymbol(c)) {
				sb.append(c);
				i++;
			} else {
				// A leading @ is dropped only when a non-symbol follows it, so "@p+1" becomes
				// "p+1". Otherwise scanning starts at the @ itself.
				int start = c == '@' && i + 1 < len && !KeyWord.isSymbol(str.charAt(i + 1)) ? i + 1 : i;
				int end = KeyWord.scanId(str, start);
				String id = str.substring(start, end);
				sb.append(id);
				// A # is added for data set field access but not for a method call. With ds a data
				// set, "ds.name" becomes "ds#.name", while "ds.select(x)" stays as it is because
				// "(" follows the scanned id, after any spaces. The checks also require at least
				// one character after the dot and a non-empty field id.
				if (end + 1 < len && str.charAt(end) == '.' && cc.isDataSet(id)) {
					int f = KeyWord.scanId(str, end + 1);
					int next = f;
					while (next < len && Character.isWhitespace(str.charAt(next))) {
						next++;
					}
					if (f > end + 1 && (next == len || str.charAt(next) != '(')) {
						sb.append('#');
					}
				}
				i = end;
			}
		}
		return sb.toString();
	}
}
