/*
 * Returns the hour of a date as an Integer, read through DateFactory, or null for a null value. A
 * string is parsed into a date first.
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

public class Hour extends Function {
	public Object calculate(Context ctx) {
        // Only a single leaf argument is accepted, and anything else falls through to the
        // invalid-parameter error at the end.
        if (param != null && param.isLeaf()) {
			Expression ex = param.getLeafExpression();
			Object obj = ex.calculate(ctx);
			if (obj == null) {
				return obj;
			} else if (obj instanceof String) {
				obj = Variant.parseDate((String)obj);
			}
			
            if (obj instanceof Date) {
                return new Integer(DateFactory.get().hour((Date)obj));
            } else {
            	MessageManager mm = EngineMessage.get();
            	throw new RQException("hour"+mm.getMessage("function.paramTypeError"));
            }
        } else {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("hour"+mm.getMessage("function.invalidParam"));
        }
	}
}
