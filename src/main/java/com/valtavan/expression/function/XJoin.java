/*
 * Builds a conditional cross product. calculate reads each A:F:c item, checks that every A is a
 * sequence and names the fields. join then recurses one level per sequence, filling one scratch
 * record field by field. At each level a member is kept only if its condition holds on the record
 * so far, and each full record is copied into the result table.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.resources.EngineMessage;

/**
 * 有条件的笛卡尔积：依次从各序列中取成员组合成记录，第i个序列的成员只有使条件ci为真时才参加组合，
 * ci对已取到第i个成员的记录计算，可以引用前面各序列的字段名
 * xjoin(A1:F1,A2:F2:c2,...)
 * 字段名省略时为_1、_2……
 */
public class XJoin extends Function {
	public Object calculate(Context ctx) {
		// The three columns of each item are the sequence expression, the field name and the
		// optional condition, read below with getExpressions1, getExpressionStrs2 and
		// getExpressions3.
		ParamInfo3 pi = ParamInfo3.parse(param, "xjoin", true, false, false);
		Expression []exps = pi.getExpressions1();
		int count = exps.length;
		if (count < 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("xjoin" + mm.getMessage("function.invalidParam"));
		}

		Sequence []seqs = new Sequence[count];
		for (int i = 0; i < count; ++i) {
			Object obj = exps[i].calculate(ctx);
			if (!(obj instanceof Sequence)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("xjoin" + mm.getMessage("function.paramTypeError"));
			}
			seqs[i] = (Sequence)obj;
		}

		String []names = pi.getExpressionStrs2();
		String []fields = new String[count];
		for (int i = 0; i < count; ++i) {
			// An unnamed third field becomes _3.
			fields[i] = names[i] != null ? names[i] : "_" + (i + 1);
		}

		Table result = new Table(fields);
		// work only supplies the one record that join overwrites in place at every level.
		Table work = new Table(fields);
		join(seqs, pi.getExpressions3(), 0, work.newLast(), result, ctx);
		return result;
	}

	/**
	 * 给记录r的第level个字段依次填上第level个序列中满足条件的成员，填满时加到结果中
	 */
	private static void join(Sequence []seqs, Expression []conds, int level, Record r,
			Table result, Context ctx) {
		Sequence seq = seqs[level];
		Expression cond = conds[level];
		for (int i = 1, len = seq.length(); i <= len; ++i) {
			r.set(level, seq.get(i));
			if (cond != null) {
				// Fields after level are still null here, so ci can only use members already
				// chosen.
				Object b = r.calc(cond, ctx);
				if (!(b instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				}
				if (!((Boolean)b).booleanValue()) continue;
			}

			if (level == seqs.length - 1) {
				// Cloned because r is overwritten by the next member.
				result.newLast(r.getAllFieldValues().clone());
			} else {
				join(seqs, conds, level + 1, r, result, ctx);
			}
		}

		// Fields past this level are cleared, so a later condition never sees a stale member.
		r.set(level, null);
	}

	public Node optimize(Context ctx) {
		if (param != null) param.optimize(ctx);
		return this;
	}
}
