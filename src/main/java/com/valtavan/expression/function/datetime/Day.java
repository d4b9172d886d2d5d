/*
 * Returns the day of a date as an Integer, or DateFactory's week value when the option contains
 * 'w'. A null value gives null, and a string is parsed into a date first.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.DateFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.Date;

public class Day extends Function {
	public Object calculate(Context ctx) {
        // Exactly one leaf argument is required, so a missing or compound parameter is rejected.
        if (param == null || !param.isLeaf()) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("day"+mm.getMessage("function.invalidParam"));
        }
		
		Expression ex = param.getLeafExpression();
		Object obj = ex.calculate(ctx);
		if (obj == null) {
			return null;
		} else if (obj instanceof String) {
			obj = Variant.parseDate((String)obj);
		}
		
        if (obj instanceof Date) {
        	if (option != null && option.indexOf('w') != -1)
        		return new Integer(DateFactory.get().week((Date)obj));
            return new Integer(DateFactory.get().day((Date)obj));
        } else {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("day"+mm.getMessage("function.paramTypeError"));			
        }
	}
}
