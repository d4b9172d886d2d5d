/*
 * Turns wide data into long form by parsing the parameter into per-column arrays, then handing
 * them to Sequence.convert. Each part gives a name, an optional '@' dimension and optional
 * sub-names; parts are separated by ';' when there are several. After a comma, a part may also
 * give an alias, or an alias plus a second expression. parseNames and parseExpressions fill the
 * same index of parallel arrays. Alias expressions are then evaluated to sequences before
 * conversion.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerConvert extends SeriesFunction {
	/**
	 * Reads the parts after the name in a comma parameter. With two parts, the second is either
	 * one alias expression or a pair of alias and second expression. With three parts, parts 1 and
	 * 2 are the alias and the second expression. Any other count, or a missing part, throws, and
	 * unset entries stay null.
	 */
	private static void parseExpressions(IParam param, 
			Expression []aliasExps, Expression []nullExps, int index) {
		if (param.getSubSize() == 2) {
			// 别名或者有默认值的别名
			IParam p1 = param.getSub(1);
			if (p1 == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("convert" + mm.getMessage("function.invalidParam"));
			}

			if (p1.isLeaf()) {
				aliasExps[index] = p1.getLeafExpression();
			} else if (p1.getSubSize() == 2) {
				IParam sub0 = p1.getSub(0);
				IParam sub1 = p1.getSub(1);
				if (sub0 == null || sub1 == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("convert" + mm.getMessage("function.invalidParam"));
				}
				
				aliasExps[index] = sub0.getLeafExpression();
				nullExps[index] = sub1.getLeafExpression();
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("convert" + mm.getMessage("function.invalidParam"));
			}
		} else if (param.getSubSize() == 3) {
			// 取代规则
			IParam a1 = param.getSub(1);
			IParam a2 = param.getSub(2);
			if (a1 == null || !a1.isLeaf() || 
				a2 == null || !a2.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("convert" + mm.getMessage("function.invalidParam"));
			}

			aliasExps[index] = a1.getLeafExpression();
			nullExps[index] = a2.getLeafExpression();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("convert" + mm.getMessage("function.invalidParam"));
		}
	}
	
	/**
	 * A leaf gives a single name with an empty sub-name array. Otherwise part 0 is the name and
	 * each later part is a sub-name. A name like "x@d" is split at the first '@' into name "x" and
	 * dimension "d"; without '@' the dimension stays null.
	 */
	private static void parseNames(IParam param, 
			String []names, String [][]subNames, String []dims,
			int index) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("convert" + mm.getMessage("function.invalidParam"));
		}
		
		if (param.isLeaf()) {
			String name = param.getLeafExpression().getIdentifierName();
			int pos = name.indexOf('@');
			if (pos == -1) {
				names[index] = name;
			} else {
				names[index] = name.substring(0, pos);
				dims[index] = name.substring(pos + 1);
			}
			
			subNames[index] = new String[0];
		} else {
			IParam sub0 = param.getSub(0);
			if (sub0 == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("convert" + mm.getMessage("function.invalidParam"));
			}
			
			String name = sub0.getLeafExpression().getIdentifierName();
			int pos = name.indexOf('@');
			if (pos == -1) {
				names[index] = name;
			} else {
				names[index] = name.substring(0, pos);
				dims[index] = name.substring(pos + 1);
			}
			
			int subSize = param.getSubSize();
			// For a parameter of 3 parts, sns gets 2 entries, taken from parts 1 and 2.
			String []sns = new String[subSize - 1];
			for (int i = 1; i < subSize; ++i) {
				IParam sub = param.getSub(i);
				if (sub == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("convert" + mm.getMessage("function.invalidParam"));
				}
				
				sns[i - 1] = sub.getLeafExpression().getIdentifierName();
			}
			
			subNames[index] = sns;
		}
	}
	
	/**
	 * 宽表转成长表
	 * @param src 源列
	 * @param param 参数
	 * @param opt 选项
	 * @param ctx 计算上下文
	 */
	public static Object calcConvert(Sequence src, IParam param, String opt, Context ctx) {
		String []names;
		String [][]subNames;
		String []dims;
		Expression []aliasExps; // 别名如果有表达式时需要将字段内容转成别名这列为真的选出来
		Expression []nullExps; // 别名如果有取代时需要将哪些值不选
		
		// The five arrays are parallel and sized to the part count, so index i in each describes
		// the same column.
		if (param.getType() == ';') { // 多个属性列
			int size = param.getSubSize();
			names = new String[size];
			subNames = new String[size][];
			dims = new String[size];
			aliasExps = new Expression[size];
			nullExps = new Expression[size];
			
			for (int i = 0; i < size; ++i) {
				IParam sub = param.getSub(i);
				if (sub == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("convert" + mm.getMessage("function.invalidParam"));
				}
				
				// Only a comma part carries alias expressions, and its part 0 is the name spec
				// given to parseNames.
				if (sub.getType() == ',') {
					parseNames(sub.getSub(0), names, subNames, dims, i);
					parseExpressions(sub, aliasExps, nullExps, i);
				} else {
					parseNames(sub, names, subNames, dims, i);
				}
			}
		} else { // 一个属性列
			names = new String[1];
			subNames = new String[1][];
			dims = new String[1];
			aliasExps = new Expression[1];
			nullExps = new Expression[1];
			
			if (param.getType() == ',') {
				parseNames(param.getSub(0), names, subNames, dims, 0);
				parseExpressions(param, aliasExps, nullExps, 0);
			} else {
				parseNames(param, names, subNames, dims, 0);
			}
		}

		int size = subNames.length;
		Sequence []aliases = new Sequence[size];
		for (int i = 0; i < size; ++i) { // 根据别名表达式来计算别名序列
			if (aliasExps[i] != null) {
				Object obj = aliasExps[i].calculate(ctx);
				// Each alias expression must evaluate to a Sequence. Parts without one leave
				// aliases[i] null.
				if (!(obj instanceof Sequence)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("convert" + mm.getMessage("function.paramTypeError"));
				}
				
				aliases[i] = (Sequence)obj;
			}
		}
		
		return src.convert(names, subNames, aliases, nullExps, dims, ctx);
	}
	
	/**
	 * 宽表转成长表
	 * @param ctx 计算上下文
	 */
	public Object calculate(Context ctx) {
		// The parameter is required, because calcConvert reads its type without a null check.
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("convert" + mm.getMessage("function.missingParam"));
		}
		
		return calcConvert(srcSeries, param, option, ctx);
	}
}
