/*
 * Returns the whole seconds from the first date to the second, positive when the second is later.
 * Either argument may be a date or a string parsed into one. A string that does not parse, or a
 * value of another type, raises a type error, while a null in either gives null.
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

/**
 * 取两个日期型差的秒数
 */
public class SecondsAfter extends Function{
  public Object calculate( Context ctx ){
    ArrayList<Expression> leafs = new ArrayList<Expression>(2);
    if( param!=null ){
       param.getAllLeafExpression( leafs );
    }
    
    if( leafs.size()<2 ){
      MessageManager mm = EngineMessage.get();
      throw new RQException( "secondsAfter" + mm.getMessage( "function.missingParam" ));
    }

    Expression left = leafs.get( 0 );
	Expression right = leafs.get( 1 );
	if( left == null || right == null ){
	  MessageManager mm = EngineMessage.get();
	  throw new RQException( "secondsAfter" + mm.getMessage( "function.invalidParam" ));
	}

    Object leftValue = left.calculate( ctx );
    Object rightValue = right.calculate( ctx );
	
    if( leftValue == null || rightValue == null) return null;

    if( leftValue instanceof String ){
    	leftValue = Variant.parseDate( (String) leftValue );
    	
    	// A string that parses to something other than a Date is rejected here, before the shared
    	// type check below.
    	if( leftValue instanceof Date == false ){
    		MessageManager mm = EngineMessage.get();
    		throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    	}
    }
    
    if( rightValue instanceof String ){
    	rightValue = Variant.parseDate( (String) rightValue );
    	
    	if( rightValue instanceof Date == false ){
    		MessageManager mm = EngineMessage.get();
    		throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    	}
    }
    
    if( leftValue instanceof Date && rightValue instanceof Date ){
      long t1 = ((Date) leftValue).getTime();
      long t2 = ((Date) rightValue).getTime();
      
      // Integer division truncates toward zero, so 1,500 ms gives 1 and -1,500 ms gives -1.
      long v = (t2-t1)/1000;
      // The result is an Integer when it fits in int range and a Long otherwise, for example about
      // 3,000,000,000 seconds (roughly 95 years).
      if( v == (int)v ) return new Integer((int)v);
      return new Long(v);
    }else{
      MessageManager mm = EngineMessage.get();
      throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    }
  }
}
