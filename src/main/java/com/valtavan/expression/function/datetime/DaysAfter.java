/*
 * Returns the whole number of days from the first date argument to the second, or null when either
 * value is null. The result is negative when the second date is earlier, and string arguments are
 * parsed into dates first.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.Date;

public class DaysAfter extends Function {

	public Object calculate(Context ctx) {
		ArrayList<Expression> expList = new ArrayList<Expression>(2);
        if (param != null) {
        	param.getAllLeafExpression(expList);
        }
        if( expList.size() < 2 ){
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("daysAfter"+mm.getMessage("function.missingParam"));
        }
        Expression exFirst = expList.get(0);
        Expression exLast = expList.get(1);
        // Both slots must hold expressions, since neither has a default.
        if (exFirst == null || exLast == null) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("daysAfter"+mm.getMessage("function.invalidParam"));
        }
        
        Object first = exFirst.calculate(ctx);
        Object last = exLast.calculate(ctx);
        // Null values return null before any parsing or type check takes place.
        if(first==null || last==null){
        	return null;
        }
        if (first instanceof String ) {
        	first = Variant.parseDate((String)first);
        	// A string that does not parse into a Date is rejected at once, before the other
        	// argument is examined.
        	if(!(first instanceof Date)){
        		MessageManager mm = EngineMessage.get();
        		throw new RQException("daysAfter"+mm.getMessage("function.paramTypeError"));
        	}
        }
        if (last instanceof String ) {
        	last = Variant.parseDate((String)last);
        	if(!(last instanceof Date)){
        		MessageManager mm = EngineMessage.get();
        		throw new RQException("daysAfter"+mm.getMessage("function.paramTypeError"));
        	}
        }
        if (first instanceof Date && last instanceof Date)
        {
        	long lfirst = ((Date)first).getTime();
        	// 24*60*60*1000 = 86,400,000, which fits in int arithmetic before it is widened to
        	// long.
        	long MILLIS_PER_DAY = 24*60*60*1000; 
        	long llast = ((Date)last).getTime();
        	// Integer division truncates toward zero and drops partial days, so 36 hours gives 1
        	// and -36 hours gives -1.
        	int days = (int) ((llast - lfirst)/MILLIS_PER_DAY);
        	return new Integer(days);
        }else
        {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("daysAfter"+mm.getMessage("function.paramTypeError"));
        }
	}
	
}
