/*
 * Builds a Timestamp from one, two or six evaluated leaf arguments, choosing the conversion by the
 * argument count and the runtime types of the values. One argument converts a string, number or
 * Date. Two arguments combine a string with a format pattern, or a date with a time. Six arguments
 * assemble the fields from numbers, and a null slot or an unexpected type raises an RQException
 * with a localized message.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.DateFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateTime extends Function {
	public Object calculate(Context ctx) {
        // Without a parameter there are no arguments to read, so it is rejected before the list is
        // built.
        if (param == null) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
        }
        
		ArrayList<Expression> expList = new ArrayList<Expression>(6);
		param.getAllLeafExpression(expList);
		
		int count = expList.size();
		
		Expression ex1 = expList.get(0);
		if (ex1 == null) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
		}
		Object o1 = ex1.calculate(ctx);
		
		// A single null value passes through as null instead of raising an error.
		if (count == 1) {
			if (o1 == null) {
				return null;
			} else if (o1 instanceof String) {
				try {
					// Parse errors are rethrown with the parser's own message added after the
					// function name.
					return DateFactory.parseDateTime((String)o1);
				} catch (ParseException e) {
					throw new RQException("datetime"+e.getMessage());
				}
			} else if (o1 instanceof Number) {
				// A number is read as milliseconds since the epoch, so 0 gives the epoch start.
				// longValue truncates any fractional part.
				return new Timestamp(((Number)o1).longValue());
			} else if (o1 instanceof Date) {
				return o1;
			} else {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
		} else if(count == 2) {
			ex1 = expList.get(1);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			Object o2 = ex1.calculate(ctx);
			
			// The second string is a SimpleDateFormat pattern applied to the first, and the
			// formatter keeps its default leniency.
			if(o1 instanceof String && o2 instanceof String){
				try {
					SimpleDateFormat sdf = new SimpleDateFormat((String)o2);
					Date d = sdf.parse((String)o1);
		            return new Timestamp(d.getTime());
				} catch (ParseException e) {
					throw new RQException("datetime"+e.getMessage());
				}
			}else if(o1 instanceof Date && o2 instanceof Date){
				java.util.Calendar ca = java.util.Calendar.getInstance();
				DateFactory df = DateFactory.get();
				// Calendar months are 0-based, hence the minus 1. The millisecond field from
				// getInstance() is cleared so the result does not carry the current time's.
				ca.set(df.year( (Date)o1), df.month( (Date)o1 ) - 1, 
						df.day( (Date)o1 ), df.hour( (Date)o2 ), 
						df.minute( (Date)o2 ), df.second( (Date)o2 ) );
				ca.set(java.util.Calendar.MILLISECOND, 0);
				return new Timestamp(ca.getTimeInMillis());
			}else{
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));		            	
			}
			
		}else if(count == 6){
			// The six arguments are checked and read in the order year, month, day, hour, minute,
			// second. intValue truncates fractional numbers, so 5.9 becomes 5.
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			
			int year = ((Number)o1).intValue();
			
			ex1 = expList.get(1);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			o1 = ex1.calculate(ctx);
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			int month = ((Number)o1).intValue();
			
			ex1 = expList.get(2);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			o1 = ex1.calculate(ctx);
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			int day = ((Number)o1).intValue();
			
			ex1 = expList.get(3);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			o1 = ex1.calculate(ctx);
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			int hour = ((Number)o1).intValue();
			
			ex1 = expList.get(4);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			o1 = ex1.calculate(ctx);
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			int minute = ((Number)o1).intValue();
			
			ex1 = expList.get(5);
			if (ex1 == null) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
			}
			o1 = ex1.calculate(ctx);
			if (!(o1 instanceof Number)) {
	        	MessageManager mm = EngineMessage.get();
	        	throw new RQException("datetime"+mm.getMessage("function.paramTypeError"));
			}
			int second = ((Number)o1).intValue();
			
	        java.util.Calendar ca = java.util.Calendar.getInstance();
	        // The Calendar from getInstance is lenient by default, so out-of-range fields roll
	        // over: a month of 13 becomes January of the following year. Input months start at 1,
	        // hence the minus 1.
	        ca.set(year, month - 1, day, hour, minute, second);
	        // Without this, the milliseconds of the current time would remain, and equal fields
	        // could give different timestamps.
	        ca.set(java.util.Calendar.MILLISECOND, 0);
			return new Timestamp(ca.getTimeInMillis());
		}else{
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("datetime"+mm.getMessage("function.invalidParam"));
		}
	}
}
