/*
 * Counts the days in the year, quarter or month that contains a date, chosen by the option letter
 * 'y', 'q' or neither. A null value gives null, and strings are parsed into dates first.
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

import java.util.Calendar;
import java.util.Date;

public class Days extends Function {
	public Object calculate(Context ctx) {
        if (param == null || !param.isLeaf()) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("days"+mm.getMessage("function.invalidParam"));
        }
		
		Expression ex = param.getLeafExpression();
		Object obj = ex.calculate(ctx);
		if (obj == null) {
			return null;
		} else if (obj instanceof String) {
			obj = Variant.parseDate((String)obj);
		}
		
		if (option != null){
			// 'y' is tested before 'q', so an option with both counts the year. Only this mode
			// also accepts a plain number, read as the year.
			if(option.indexOf('y') != -1){
				if(obj instanceof Date){
					return new Integer(DateFactory.get().daysInYear((Date)obj));
				}else if(obj instanceof Number){
					return new Integer(DateFactory.get().daysInYear(((Number)obj).intValue()));
				}else{
		        	MessageManager mm = EngineMessage.get();
		        	throw new RQException("days"+mm.getMessage("function.paramTypeError"));
				}
			}else if(option.indexOf('q') != -1){
				if(obj instanceof Date){
					Date month = (Date)obj;
					Calendar a = Calendar.getInstance();
					a.setTime(month);
					// Pinning the day to 1 keeps the month changes below from spilling over: the
					// 31st moved into a 30-day month would otherwise roll into the next month.
					a.set(Calendar.DATE, 1);
					int quarter;
					
					// Maps the 0-based month to the first month of its quarter. May is 4, which
					// gives 3, so April, May and June are summed: 30 + 31 + 30 = 91.
					int mth = a.get(Calendar.MONTH);
					if (mth < 3) {
						quarter = 0;
					} else if (mth < 6) {
						quarter = 3;
					} else if (mth < 9) {
						quarter = 6;
					} else {
						quarter = 9;
					}
					int days = 0;
					for (int i = 0; i < 3; i++) {
						a.set(Calendar.MONTH, quarter + i);
						days += a.getActualMaximum(Calendar.DATE);
					}
					return new Integer(days);										
				}else{
		        	MessageManager mm = EngineMessage.get();
		        	throw new RQException("days"+mm.getMessage("function.paramTypeError"));
				}				
			}
		}

        // Any other option, or none, counts the days in the date's month.
        if (obj instanceof Date) {
            return new Integer(DateFactory.get().daysInMonth((Date)obj));
        } else {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("days"+mm.getMessage("function.paramTypeError"));			
        }
	}
}
