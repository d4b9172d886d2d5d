/*
 * Evaluates the align function. The parameter is parsed into three sections. The first section's
 * expressions must evaluate to Sequences, at least two of them. They are passed to Sequence.align
 * together with the second section's expressions and the third section's option strings, which
 * does the aligning.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.resources.EngineMessage;

/**
 * 集算表达式align函数，将多个序列按指定的表达式和选项对齐
 *
 */
public class Align extends Function {
    public Object calculate(Context ctx) {
        ParamInfo3 pi = ParamInfo3.parse(param, "align", true, false, false);
        Expression []exps = pi.getExpressions1();
        int count = exps.length;
        // Aligning needs at least two sequences; zero or one is rejected.
        if (count < 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("align" + mm.getMessage("function.invalidParam"));
        }
        
        Sequence []seqs = new Sequence[count];
        for (int i = 0; i < count; ++i) {
            Object obj = exps[i].calculate(ctx);
            // Every first-section value must be a Sequence; any other type, null included, raises
            // a type error.
            if (!(obj instanceof Sequence)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("align" + mm.getMessage("function.paramTypeError"));
            }
            seqs[i] = (Sequence)obj;
        }
        
        // The third-section strings are passed twice: once parsed by KeyWord.parseStringOptions
        // and once raw.
        String [] opts = pi.getExpressionStrs3();
        return Sequence.align(seqs, pi.getExpressions2(), KeyWord.parseStringOptions(opts), opts, ctx);
    }

    public Node optimize(Context ctx) {
        if (param != null) {
            param.optimize(ctx);
        }

        return this;
    }
}
