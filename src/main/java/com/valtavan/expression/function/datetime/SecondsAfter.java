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
  /**
   * Returns the second date minus the first, in seconds, so a later second date gives a positive
   * result. Either parameter being null returns null.
   */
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

    Object obj1 = left.calculate( ctx );
    Object obj2 = right.calculate( ctx );
	
    if( obj1 == null || obj2 == null) return null;

    if( obj1 instanceof String ){
    	obj1 = Variant.parseDate( (String) obj1 );
    	
    	// A string that does not parse to a Date is rejected right here.
    	if( obj1 instanceof Date == false ){
    		MessageManager mm = EngineMessage.get();
    		throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    	}
    }
    
    if( obj2 instanceof String ){
    	obj2 = Variant.parseDate( (String) obj2 );
    	
    	if( obj2 instanceof Date == false ){
    		MessageManager mm = EngineMessage.get();
    		throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    	}
    }
    
    if( obj1 instanceof Date && obj2 instanceof Date ){
      long t1 = ((Date) obj1).getTime();
      long t2 = ((Date) obj2).getTime();
      
      // Long division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
      long v = (t2-t1)/1000;
      if( v == (int)v ) return new Integer((int)v);
      return new Long(v);
    }else{
      MessageManager mm = EngineMessage.get();
      throw new RQException("secondsAfter" + mm.getMessage( "function.paramTypeError" ));
    }
  }
}
