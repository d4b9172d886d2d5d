/*
 * Checks and unpacks the two halves of s.prepare(...; ...), then hands them with srcSeries and the
 * option to MatrixUtil.prepare, where all the work on the data is done. The part before the
 * semicolon is parsed into expression:name pairs, and the part after it into a flat list of
 * expressions. Nothing is evaluated here.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 按多个维字段预分段重排序列
 * s.prepare(field1, f2,…fn; sq)
 */
public class SerPrepare extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        // The parameter must be split by ';' into exactly two parts, so a plain comma list such as
        // s.prepare(a,b) is rejected.
        if (param == null || param.getType() != ';' || param.getSubSize() != 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("prepare" + mm.getMessage("function.invalidParam"));
        }
    
        IParam expsParam = param.getSub(0);
        if (expsParam == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("prepare" + mm.getMessage("function.invalidParam"));
        }

        // exps and names are parallel arrays built from the colon pairs, left sides and right
        // sides at matching indexes.
        ParamInfo2 pi2 = ParamInfo2.parse(expsParam, "prepare", true, false);
        Expression []exps = pi2.getExpressions1();
        Expression []names = pi2.getExpressions2();
        
        IParam endParam = param.getSub(1);
        if (endParam == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("prepare" + mm.getMessage("function.invalidParam"));
        }        
        
        ArrayList expList = new ArrayList(4);
        // Every leaf after the semicolon is flattened into one list, whatever its nesting.
        endParam.getAllLeafExpression(expList);
        Expression []endExps = new Expression[expList.size()];
        for (int i = 0, size = endExps.length; i < size; ++i) {
            endExps[i] = (Expression)expList.get(i);
            // A null entry is rejected, so endExps never holds a null when it reaches
            // MatrixUtil.prepare.
            if (endExps[i] == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("prepare" + mm.getMessage("function.invalidParam"));
            }
        }
    
        return MatrixUtil.prepare(srcSeries, exps, names, endExps, option, ctx);
    }
}
