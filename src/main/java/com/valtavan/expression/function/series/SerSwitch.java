/*
 * Implements switch on a sequence or record. calcSwitch parses the parameter into groups. Each
 * group has field names (opts), a result option, an optional key-source expression and an optional
 * value expression. The ';' form yields one group per part; any other form yields a single group.
 * parseOptions and parseExpressions fill slot index of these shared arrays, leaving a slot null
 * when the group omits it. Each key source is then evaluated to a Sequence, and all the arrays are
 * passed to switchFk on the Sequence or Record.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * switch(y; x1,x2(k1,v1);x3(k2,v2))
 * 序列切换
 *
 */
public class SerSwitch extends UnknownMemFunction{
	/**
	 * With two comma parts, the second is either a lone key expression (vexps stays null) or a
	 * two-part (k,v). With three comma parts, the second and third are k and v and must both be
	 * leaves. Any other count is invalid.
	 */
	private static void parseExpressions(IParam param, Expression []kexps, Expression []vexps, int index) {
		if (param.getSubSize() == 2) {
			IParam sub = param.getSub(1);
			if (sub == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("switch" + mm.getMessage("function.invalidParam"));
			}
			
			if (sub.isLeaf()) {
				kexps[index] = sub.getLeafExpression();
				return;
			}
			
			if (sub.getSubSize() != 2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("switch" + mm.getMessage("function.invalidParam"));
			}
			
			IParam sub0 = sub.getSub(0);
			IParam sub1 = sub.getSub(1);
			if (sub0 == null || sub1 == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("switch" + mm.getMessage("function.invalidParam"));
			}
			
			kexps[index] = sub0.getLeafExpression();
			vexps[index] = sub1.getLeafExpression();
		} else if (param.getSubSize() == 3) {
			IParam sub1 = param.getSub(1);
			IParam sub2 = param.getSub(2);
			if (sub1 == null || !sub1.isLeaf() || sub2 == null || !sub2.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("switch" + mm.getMessage("function.invalidParam"));
			}
			
			kexps[index] = sub1.getLeafExpression();
			vexps[index] = sub2.getLeafExpression();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("switch" + mm.getMessage("function.invalidParam"));
		}
	}
	
	/**
	 * Field names are taken as identifier names from the leaves, either one leaf or each sub-part
	 * in order. The raw names go into opts[index]. Only the last entry of parseStringOptions'
	 * result goes into resultOpt[index]; for three names that is result[2].
	 */
	private static void parseOptions(IParam param, String []opts[], String []resultOpt, int index) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("switch" + mm.getMessage("function.invalidParam"));
		} else if (param.isLeaf()) {
			String str = param.getLeafExpression().getIdentifierName();
			String []items = new String[]{str};
			String []result = KeyWord.parseStringOptions(items);
			opts[index] = items;
			resultOpt[index] = result[0];
			return;
		}
		
		int psize = param.getSubSize();
		String []items = new String[psize];
		for (int i = 0; i < psize; ++i) {
			IParam sub = param.getSub(i);
			if (sub == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("switch" + mm.getMessage("function.invalidParam"));
			}
			
			items[i] = sub.getLeafExpression().getIdentifierName();
		}
		
		String []result = KeyWord.parseStringOptions(items);
		opts[index] = items;
		resultOpt[index] = result[psize-1];
	}
	
	public static Object calcSwitch(Object obj, IParam param, String opt, Context ctx) {
		String []opts[];
		String []resultOpt;
		Expression []kexps;
		Expression []vexps;
		if (param.getType() == ';') {
			int psize = param.getSubSize();
			opts = new String[psize][];
			resultOpt = new String[psize];
			kexps = new Expression[psize];
			vexps = new Expression[psize];

			for (int i = 0; i < psize; ++i) {
				IParam sub = param.getSub(i);
				if (sub == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("switch" + mm.getMessage("function.invalidParam"));
				}

				// A comma-shaped group starts with its field names, followed by the key and value.
				// Otherwise the whole group is names only, and its key and value slots stay null.
				if (sub.getType() == ',') {
					parseOptions(sub.getSub(0), opts, resultOpt, i);
					parseExpressions(sub, kexps, vexps, i);
				} else {
					parseOptions(sub, opts, resultOpt, i);
				}
			}
		} else {
			opts = new String[1][];
			resultOpt = new String[1];
			kexps = new Expression[1];
			vexps = new Expression[1];
			
			if (param.getType() == ',') {
				IParam sub0 = param.getSub(0);
				parseOptions(sub0, opts, resultOpt, 0);
				parseExpressions(param, kexps, vexps, 0);
			} else {
				parseOptions(param, opts, resultOpt, 0);
			}
		}
		
		int count = opts.length;
		Sequence []sts = new Sequence[count];
		// Key sources are evaluated once, before any switching. A group without a key expression
		// leaves sts[i] null, which is how switchFk receives it.
		for (int i = 0; i < count; ++i) {
			if (kexps[i] != null) {
				Object exvalue = kexps[i].calculate(ctx);
				if (!(exvalue instanceof Sequence)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("switch" + mm.getMessage("function.paramTypeError"));
				}
				
				sts[i] = (Sequence) exvalue;
			}
		}
		
		// Only a Sequence or a Record is accepted. The switchFk result is not used, and the caller
		// gets back the same object it passed in.
		if (obj instanceof Sequence) {
			((Sequence)obj).switchFk(opts, sts, vexps, resultOpt, ctx);
		} else if (obj instanceof Record) {
			((Record)obj).switchFk(opts, sts, vexps, resultOpt, ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("switch" + mm.getMessage("dot.s2rLeft"));
		}
		
		return obj;
	}
	
	/**
	 * 切换序列之间的指针
	 * @param ctx 计算上下文
	 * @return 切换后的序列
	 */
	public Object calculate(Context ctx) {
		// The null check is needed here because calcSwitch reads param.getType() directly.
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("switch" + mm.getMessage("function.missingParam"));
		}
			
		return calcSwitch(srcObj, param, option, ctx);
	}
}
