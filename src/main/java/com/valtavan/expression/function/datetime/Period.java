/*
 * Builds a Sequence of dates from a start date to an end date, stepping by a signed count of units
 * that option letters pick. calculate checks and converts the three arguments. It then hands off
 * to periodFromDates, which steps from the exact start, when option 'o' or 't' is given. Otherwise
 * it uses periodByUnit, which first aligns the start to the beginning of its unit. Both put the
 * original start first and add each step that falls strictly before the end (strictly after it
 * when stepping backward).
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 返回指定起始日期与结束日期之间指定间隔的日期构成的序列
 *
 */
public class Period extends Function{
	/**
	 * The sign of cycles picks the direction. Option letters are tested in the order y, s, m, t,
	 * d, h, so 'ym' steps by years. 's' means quarters, which are three months per cycle. 't'
	 * means ten-day periods starting on the 1st, 11th and 21st, and it is marked by field -1.
	 */
	private Sequence periodFromDates(Date start, Date end, int cycles, String optValue){
		int field = Calendar.SECOND;
		int timecoff = cycles;
		
		if(null == optValue) field = Calendar.SECOND;
		else if(optValue.indexOf('y') != -1){
			field = Calendar.YEAR; //年为作unit
		}else if(optValue.indexOf('s') != -1){
			field = Calendar.MONTH;
			timecoff = 3 * cycles;
		}else if(optValue.indexOf('m') != -1){
			field = Calendar.MONTH; //月为作unit
		}else if(optValue.indexOf('t') != -1) field = -1; //旬 
		else if(optValue.indexOf('d') != -1) field = Calendar.DATE; //日为作unit
		else if(optValue.indexOf('h') != -1) field = Calendar.HOUR_OF_DAY; //小时为作unit
		else field = Calendar.SECOND;
		
		Sequence result = new Sequence();
		Calendar c = Calendar.getInstance();

		result.add(start);
		
		// A positive step needs an end no earlier than the start; equal dates give only start and
		// end.
		if(0 < cycles){//正向
			if(end.compareTo(start) < 0){
				MessageManager mm = EngineMessage.get();
				throw new RQException("period" + mm.getMessage( "function.invalidParam" ));
			}
			
			if(field == -1){
				Date current = start;
				c.setTime(start); 
				int day = c.get(Calendar.DAY_OF_MONTH);
				
				// index is the first day of the ten-day period that holds start: days 1-10 map to
				// 1, days 11-20 to 11, and day 21 and later to 21.
				int index;
				if (day < 11) index = 1;
				else if (day < 21) index = 11;
				else index = 21;
				for(;;){
					c.setTime(current);
					// Each cycle adds 10 to index, and reaching 31 wraps to day 1 of the next
					// month. From Jan 15 with one cycle, index 11 becomes 21, giving Jan 21; the
					// next pass makes 31, wraps, and gives Feb 1.
					for(int idx = 0; idx < cycles; idx++){
						index += 10;
						if(index == 31){
							index = 1;
							c.set(Calendar.DATE, 1);
							c.add(Calendar.MONTH, 1);
						}
					}
					
					c.set(Calendar.DATE, index); //设置旬的起始日
					
					// Cloning keeps the runtime class of the input date, so a Timestamp stays a
					// Timestamp; the time of day carries over from current.
					Date tmp = (Date)current.clone(); //避免把现在的日期也加上去了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) >= 0) break;
					result.add(tmp);
					current = tmp;
				}//for
			}else{
				Date tmp;
				// Each candidate is computed from start with offset timecoff*i rather than from
				// the previous date, so month-end clamping does not build up. From Jan 31 stepping
				// by months, the dates are Feb 28 or 29, then Mar 31.
				for(int i = 1; ; i++){
					c.setTime(start);
					c.add(field, timecoff * i);
					tmp = (Date)start.clone(); //避免把现在的日期也设成了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) >= 0) break;
					result.add(tmp);
				}//for
			}
		}else{//反向
			if(start.compareTo(end) < 0){
				MessageManager mm = EngineMessage.get();
				throw new RQException("period" + mm.getMessage( "function.invalidParam" ));
			}
			
			if(field == -1){
				Date current = start;
				c.setTime(start); 
				int day = c.get(Calendar.DAY_OF_MONTH);
				
				int index;
				if (day < 11) index = 1;
				else if (day < 21) index = 11;
				else index = 21;
				for(;;){
					c.setTime(current);
					// Going backward, each cycle lowers index by 10. Dropping below zero (from 1)
					// wraps to the 21st of the previous month, so Mar 5 with cycles -1 gives Feb
					// 21.
					for(int idx = cycles; idx < 0; idx++){
						index -= 10;
						if(index < 0){
							index = 21;
							c.set(Calendar.DATE, 21);
							c.add(Calendar.MONTH, -1);
						}
					}
					
					c.set(Calendar.DATE, index); //设置旬的起始日
					
					Date tmp = (Date)current.clone(); //避免把现在的日期也减去了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) <= 0) break;
					result.add(tmp);
					current = tmp;
				}//for
			}else{
				Date tmp;
				for(int i = 1; ; i++){
					c.setTime(start);
					c.add(field, timecoff * i);
					tmp = (Date)start.clone(); //避免把现在的日期也减去了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) <= 0) break;
					result.add(tmp);
				}//for
			}
		}
		
		// Without option 'x' the end date is always appended, even when it does not fall on a
		// step.
		if (null == optValue || optValue.indexOf('x') == -1) result.add(end);
			
		return result;
	}
	
	/**
	 * Aligns the start down to the beginning of its unit (second, hour, day, month, quarter or
	 * year) and steps from that base, so the generated dates land on unit boundaries. Option 't'
	 * goes unchanged to periodFromDates.
	 */
	private Sequence periodByUnit(Date start, Date end, int cycles, String optValue){
		if(null == optValue || optValue.indexOf('t') == -1){
			Calendar c = Calendar.getInstance();
			c.setTime(start);
			int unit = Calendar.SECOND;
			int timecoff = cycles;
			
			if(null == optValue){
				unit = Calendar.SECOND;
				c.set(Calendar.MILLISECOND, 0);
			}else if(optValue.indexOf('y') != -1){
				unit = Calendar.YEAR; //年为作unit
				c.set(Calendar.DATE, 1);
				c.set(Calendar.MONTH, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}else if(optValue.indexOf('s') != -1){
				unit = Calendar.MONTH; //季度为unit
				timecoff = 3 * cycles;
				// Quarter alignment maps months 0-2 to 0, 3-5 to 3, 6-8 to 6 and 9-11 to 9, so a
				// date in May (4) gets its base on April 1 at midnight.
				int month = c.get(Calendar.MONTH); //0到11
				int index;
				if (month < 3) index = 0;
				else if (month < 6) index = 3;
				else if (month < 9) index = 6;
				else index = 9;
				c.set(Calendar.DATE, 1);
				c.set(Calendar.MONTH, index);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}else if(optValue.indexOf('m') != -1){
				unit = Calendar.MONTH; //月为作unit
				c.set(Calendar.DATE, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}else if(optValue.indexOf('d') != -1){
				unit = Calendar.DATE; //日为作unit
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}else if(optValue.indexOf('h') != -1){
				unit = Calendar.HOUR_OF_DAY; //小时为作unit
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}else{
				unit = Calendar.SECOND;
				c.set(Calendar.MILLISECOND, 0);
			}
			
			// The first element is still the unaligned start. From Feb 15 10:30 with option m and
			// step 1, the next dates are Mar 1, Apr 1 and so on, all at 00:00.
			long base = c.getTimeInMillis();
			c.clear();
			
			Sequence result = new Sequence();
			Date tmp;
			result.add(start);
			if(0 < cycles){//正向
				if(end.compareTo(start) < 0){
					MessageManager mm = EngineMessage.get();
					throw new RQException("period" + mm.getMessage( "function.invalidParam" ));
				}
				for(int i = 1; ; i++){
					c.setTimeInMillis(base);
					c.add(unit, timecoff * i);
					tmp = (Date)start.clone(); //避免把现在的日期也加上去了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) >= 0) break;
					result.add(tmp);
				}//for
			}else{//反向
				if(start.compareTo(end) < 0){
					MessageManager mm = EngineMessage.get();
					throw new RQException("period" + mm.getMessage( "function.invalidParam" ));
				}
				
				for(int i = 1; ; i++){
					c.setTimeInMillis(base);
					c.add(unit, timecoff * i);
					tmp = (Date)start.clone(); //避免把现在的日期也减去了
					tmp.setTime(c.getTimeInMillis());
					c.clear();
					if(tmp.compareTo(end) <= 0) break;
					result.add(tmp);
				}//for
			}
			
			if (null == optValue || optValue.indexOf('x') == -1) result.add(end);
			
			return result;
		}else{
			return periodFromDates(start,end, cycles, optValue);
		}
	}
	
	public Object calculate( Context ctx ){
	    ArrayList<Expression> leafs = new ArrayList<Expression>(3);
	    if( param!=null ){
	       param.getAllLeafExpression( leafs );
	    }
	    
	    //参数的数目必须为3
	    if( leafs.size() != 3){
	      MessageManager mm = EngineMessage.get();
	      throw new RQException( "period" + mm.getMessage( "function.invalidParam" ));
	    }
	    
	    Expression startExp = leafs.get( 0 );
	    Expression endExp = leafs.get( 1 );
	    Expression stepExp = leafs.get( 2 );

	    if( startExp == null || endExp == null || stepExp == null){
	      MessageManager mm = EngineMessage.get();
	      throw new RQException( "period" + mm.getMessage( "function.invalidParam" ));
	    }
	    
	    Object start = startExp.calculate( ctx );
	    Object end = endExp.calculate( ctx );
	    Object step = stepExp.calculate( ctx );
		
	    // step must be a Number, and null fails this check. start and end may be strings that get
	    // parsed into dates; null or any other type for them raises a type error.
	    if( (step instanceof Number) == false ){
	    	MessageManager mm = EngineMessage.get();
	    	throw new RQException( "period" + mm.getMessage( "function.paramTypeError" ));
	    }

	    if( start instanceof String ){
	    	start = Variant.parseDate( (String) start );
	    }
	    if( end instanceof String ){
	    	end = Variant.parseDate( (String) end );
	    }

	    if( ( start instanceof Date ) && ( end instanceof Date ) ){
	    	// The step is truncated to an int. Zero is rejected because no step would ever move
	    	// past start.
	    	int column = ((Number) step).intValue();
	    	if( column == 0 ){
	    		MessageManager mm = EngineMessage.get();
	    		throw new RQException( "period" + mm.getMessage( "function.invalidParam" ));
	    	}
	    	if(null != option && option.indexOf('o') != -1){
	    		return periodFromDates( (Date) start, (Date) end, column, option);
	    	}
	    	return periodByUnit( (Date) start, (Date) end, column, option);
	    } else{
	    	MessageManager mm = EngineMessage.get();
	    	throw new RQException( "period" + mm.getMessage( "function.paramTypeError" ));
	    }
	}
	
	/**
	 * Optimizes the argument subtree but keeps this node itself in the tree.
	 */
	public Node optimize( Context ctx ){
		if( param != null){
			param.optimize( ctx );
		}
		return this;
	}
}
