/*
 * Shifts a date forward or backward by a whole number of calendar units and returns a Timestamp.
 * calculate evaluates two leaf arguments, uses the current moment when the date is missing or
 * null, and parses string dates. It then applies the count with Calendar.add, in the unit picked
 * by the option. optimize only optimizes the argument tree.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class After extends Function {
    public Object calculate(Context ctx) {
        ArrayList<Expression> expList = new ArrayList<Expression>(2);
        
        if (param != null) {
            param.getAllLeafExpression(expList);
        }
        
        if (expList.size() < 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("after" + mm.getMessage("function.missingParam"));
        }
        
        Expression exD = expList.get(0);
        Expression exN = expList.get(1);
        
        // The date slot may be empty because it defaults to now below, but the count slot must
        // hold an expression.
        if (exN == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("after" + mm.getMessage("function.invalidParam"));
        }
        
        Object objD = exD == null ? null : exD.calculate(ctx);
        Object objN = exN.calculate(ctx);
        
        if (objD == null) {
            objD = new Timestamp(System.currentTimeMillis());
        }
        else if (objD instanceof String) {
            objD = Variant.parseDate((String)objD);
        }
        
        // This also rejects a string that did not parse into a Date, and any count that is not a
        // number.
        if (!(objD instanceof Date) || !(objN instanceof Number)) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("after" + mm.getMessage("function.paramTypeError"));
        }
        
        Date d = (Date)objD;
        Calendar ca = Calendar.getInstance();
        ca.setTime(d);

        long mils = Variant.longValue(objN);        
        // With no option, or with an option longer than one character, the count is in days, and
        // an unknown single letter also falls back to days. A negative count moves backward, and
        // Calendar.add pins the day, so adding 1 month to the 31st of January gives the last day
        // of February.
        if (option == null || option.length() != 1) {
            ca.add(Calendar.DATE, (int)mils);
        }
        else {
            char c = option.charAt(0);
            if (c == 'y') {
                ca.add(Calendar.YEAR, (int)mils);
            } else if (c == 'm') {
                ca.add(Calendar.MONTH, (int)mils);
            } else if (c == 's') {
                ca.add(Calendar.SECOND, (int)mils);
            } else {
                ca.add(Calendar.DATE, (int)mils);
            }
        }
        return new Timestamp(ca.getTimeInMillis());
    }
    
    /**
     * Returns this node rather than a folded constant, so the shift is recomputed on every
     * calculate call.
     */
    public Node optimize(Context ctx) {
        if (param != null) {
            param.optimize(ctx);
        }
        return this;
    }
}
