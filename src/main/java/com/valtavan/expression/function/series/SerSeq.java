/*
 * Returns a position number, boxed as an Integer, for three kinds of source. A Sequence needs two
 * or three parameters: a numeric position, then one or two expressions that are read only as
 * identifier names and passed to Sequence.seq. A Row or a Col takes no parameter and returns its
 * own seq(). Any other source is rejected with the dot.seriesLeft message.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Row;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 返回当前行号
 * s.seq()
 * 或者S.seq(pos, A)当S是2阶子序列时使用，pos为主序列成员位置。A为子序列中成员代表的（序列）成员列名
 * 或者S.seq(pos, A, name)当S是2阶子序列时使用，pos为主序列成员位置。A为子序列中成员代表的（序列）成员列名，name为子序列中成员字段名
 */
public class SerSeq extends UnknownMemFunction {
    /**
     * 求行号
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        if (srcObj instanceof Sequence) {
            Sequence series = (Sequence)srcObj;
            ArrayList expList = new ArrayList(3);
            if (param != null) {
                param.getAllLeafExpression(expList);
            }

            int size = expList.size();
            // A sequence source with no parameter, such as s.seq(), has size 0 and is rejected
            // here, as is any source with four or more parameters.
            if (size < 2 || size > 3) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.invalidParam"));
            }
    
            Expression exp = (Expression)expList.get(0);
            if (exp == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.invalidParam"));
            }
            
            // Only the first expression is calculated. It must give a Number.
            Object obj = exp.calculate(ctx);
            if (!(obj instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.paramTypeError"));
            }
            
            // intValue truncates, so a position of 2.9 becomes 2.
            int seq = ((Number)obj).intValue();
            exp = (Expression)expList.get(1);
            if (exp == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.invalidParam"));
            }

            if (size == 2) {
            	// exp is never calculated. Only the name that getIdentifierName returns is passed
            	// on.
            	return new Integer(series.seq(seq, exp.getIdentifierName()));
            } else {
                // The optional third slot is likewise used only through its identifier name, and a
                // null entry is rejected.
                Expression exp2 = (Expression)expList.get(2);
                if (exp2 == null) {
                    MessageManager mm = EngineMessage.get();
                    throw new RQException("seq" + mm.getMessage("function.invalidParam"));
                }
            	return new Integer(series.seq(seq, exp.getIdentifierName(), exp2.getIdentifierName()));
            }    	
        } else if (srcObj instanceof Row) {
            // A Row takes no parameter, so any parameter is rejected.
            if (param != null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.invalidParam"));
            }
            
	        Row row = (Row)srcObj;
	        return new Integer(row.seq());
        } else if (srcObj instanceof Col) {
            // A Col has the same rule, so any parameter is rejected.
            if (param != null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("seq" + mm.getMessage("function.invalidParam"));
            }
            
	        Col col = (Col)srcObj;
	        return new Integer(col.seq());
        } else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
        }
    }
}
