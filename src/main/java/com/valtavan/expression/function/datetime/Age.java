/*
 * Computes an age in whole years from a birth date to the current moment. calculate evaluates the
 * first leaf argument and may parse it with a strict pattern taken from the second argument. It
 * then compares the year, month and day fields, read through DateFactory, with those of now, and
 * the options set how coarse that comparison is. optimize only optimizes the argument tree.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.DateFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Age extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> expList = new ArrayList<Expression>(4);
        if (param != null) {
        	param.getAllLeafExpression(expList);
        }
        
        int size = expList.size();
        if( size == 0 )
        {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("age"+mm.getMessage("function.missingParam"));
        }

        Expression ex = expList.get(0);
        if (ex == null) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("age"+mm.getMessage("function.invalidParam"));
        }

        Object obj = ex.calculate(ctx);
        // The pattern is used only when a second argument exists and the first value is a string.
        // A Date ignores the pattern, and a lone string is not parsed at all, so it fails the type
        // check below.
        if (size > 1 && obj instanceof String)
        {
            ex = expList.get(1);
            if (ex == null) {
            	MessageManager mm = EngineMessage.get();
            	throw new RQException("age"+mm.getMessage("function.invalidParam"));
            }

            Object patternObj = ex.calculate(ctx);
            if (!(patternObj instanceof String))
            {
            	MessageManager mm = EngineMessage.get();
            	throw new RQException("age"+mm.getMessage("function.paramTypeError"));				
            }

            String pattern = (String)patternObj;
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields, such as a month of 13, instead of
            // rolling them over.
            df.getCalendar().setLenient(false);
    		try {
    			obj = df.parse( (String)obj );
    		} catch (ParseException e) {
    			MessageManager mm = EngineMessage.get();
    			throw new RQException("age"+mm.getMessage("function.invalidParam"), e);
    		}
        }
		
		boolean isYear = false;
		boolean isMonth = false;
		// Option letters are matched anywhere in the string. If both 'm' and 'y' are present, 'm'
		// wins because it is tested first.
		if (option != null){
			if (option.indexOf('y') != -1)
				isYear = true;
			if (option.indexOf('m') != -1)
				isMonth = true;
		}
        if (obj instanceof Date)
        {
        	Date now = new Date();
        	int birthYear = DateFactory.get().year((Date) obj);
        	int todayYear = DateFactory.get().year(now);
        	// Month mode ignores the day: it keeps the year difference once the current month has
        	// reached the birth month, and otherwise subtracts one.
        	if(isMonth){
        		int birthMonth = DateFactory.get().month((Date) obj);
        		int todayMonth = DateFactory.get().month(now);
        		if( todayMonth >= birthMonth){
        			return new Integer(todayYear - birthYear);
        		}else{
        			return new Integer(todayYear - birthYear - 1);
        		}
        		
        	}
        	else if(isYear)
        		return new Integer(todayYear - birthYear);

        	
			// Default mode counts a year only after the birthday has passed. For example, with
			// birth month 5 day 20 and current month 5 day 10, the months tie and day 10 is before
			// day 20, so the result is the year difference minus one.
			int birthMonth = DateFactory.get().month((Date) obj);
			int todayMonth = DateFactory.get().month(now);
			if(todayMonth > birthMonth){
				
				return new Integer(todayYear - birthYear);
			}else if(todayMonth < birthMonth){
				return new Integer(todayYear - birthYear - 1);
			}else{
				int birthDay = DateFactory.get().day((Date) obj);
				int todayDay = DateFactory.get().day(now);
				
				if(todayDay >= birthDay){
					return new Integer(todayYear - birthYear);
				}else{
					return new Integer(todayYear - birthYear - 1);
				}
			}
        }
        else
        {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("age"+mm.getMessage("function.paramTypeError"));
        }
	}

	public Node optimize(Context ctx) {
        if (param != null) {
        	param.optimize(ctx);
        }
        return this;
	}	
}
