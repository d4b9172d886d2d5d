/*
 * Shifts a date by a whole number of days and returns the result as a Timestamp. The first
 * argument may be a date or a string to parse, and the second must be a Number. A null in either
 * gives null.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * 得到一个日期的偏移日期
 * 日期 n
 */
public class RelativeDate extends Function{
  public Object calculate( Context ctx ){
    ArrayList<Expression> leafs = new ArrayList<Expression>(2);
    if( param!=null ){
       param.getAllLeafExpression( leafs );
    }
    
    // At least two arguments are needed; any beyond the second are ignored.
    if( leafs.size() < 2 ){
      MessageManager mm = EngineMessage.get();
      throw new RQException( "relDate" + mm.getMessage( "function.missingParam" ));
    }

    Expression left = leafs.get( 0 );
	Expression right = leafs.get( 1 );
	if( left == null || right == null ){
	  MessageManager mm = EngineMessage.get();
	  throw new RQException( "relDate" + mm.getMessage( "function.invalidParam" ));
	}

    Object leftValue = left.calculate( ctx );
    Object rightValue = right.calculate( ctx );
	
    if( leftValue == null || rightValue == null)
        return null;

    if( leftValue instanceof String ){
    	leftValue = Variant.parseDate( (String) leftValue );
    }
    if( leftValue instanceof Date && (rightValue instanceof Number)){
      long t1 = ((Date) leftValue).getTime();
      // Days are converted at a fixed 86,400,000 ms each, so 2 adds 172,800,000 ms and -1 moves
      // back one day. Calendar rules such as daylight-saving changes play no part.
      long t2 = 3600L * 24 * 1000 * Variant.longValue(rightValue);
      
      return new Timestamp(t1 + t2);
    }else{
      MessageManager mm = EngineMessage.get();
      throw new RQException( "relDate" + mm.getMessage( "function.paramTypeError" ));
    }
  }
}
