/*
 * Runs expressions over a sequence or a single record and always returns srcObj itself, not a new
 * value. A single expression goes to the run method of Sequence or Record. A list is split by
 * ParamInfo3 into three parallel arrays. Sequence.run receives all three, while Record.run
 * receives only the first two, so the third parts have no effect on a record.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 执行序列中各成员。如果成员是过程调用，则调用相应过程，否则计算成员。
 * 如果有通过参数，则过程调用时采用通过参数值作为过程参数值。
 * sArray.run()
 * 或
 * sArray.run(~.xxx())
 * 或
 * sArray.run(proc1(1,2),proc2;i3).
 */
public class SerRun extends UnknownMemFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        // With no parameter srcObj is returned as it is, and the Sequence/Record type check below
        // is skipped.
        if (param == null)
            return srcObj;

        if (param.isLeaf()) {
            Expression exp = param.getLeafExpression();
            // The object is run in place, and its return value is not used.
            if (srcObj instanceof Sequence) {
                ((Sequence)srcObj).run(exp, ctx);
            } else if (srcObj instanceof Record) {
                ((Record)srcObj).run(exp, ctx);
            } else {
                MessageManager mm = EngineMessage.get();
                throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
            }
        } else {
            // Note the order of the arguments below: the second parts, parExps, are passed ahead
            // of the first parts, exps.
            ParamInfo3 pi3 = ParamInfo3.parse(param, "run", true, false, false);
            Expression []exps = pi3.getExpressions1();
            Expression []parExps = pi3.getExpressions2();
            Expression []nameExps = pi3.getExpressions3();
            if (srcObj instanceof Sequence) {
                ((Sequence)srcObj).run(parExps, exps, nameExps, ctx);
            } else if (srcObj instanceof Record) {
                ((Record)srcObj).run(parExps, exps, ctx);
            } else {
                MessageManager mm = EngineMessage.get();
                throw new RQException("\".\"" + mm.getMessage("dot.s2rLeft"));
            }
        }

        // The source is returned after running, whichever branch ran.
        return srcObj;
    }
}
