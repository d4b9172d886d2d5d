/*
 * Returns the start or end date of the week, month or quarter that holds one date argument, as
 * computed by DateFactory. Null gives null, strings are parsed with Variant.parseDate, and other
 * types raise a type error.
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

/**
 * 返回含有指定日期的日期区段（周，月，季）的起始或结束日期
 *
 */
public class PosDate extends Function{
  public Object calculate( Context ctx ){
    if( param == null || !param.isLeaf() ){
      MessageManager mm = EngineMessage.get();
      throw new RQException( "pdate" + mm.getMessage( "function.invalidParam" ));
    }

    Expression exp = param.getLeafExpression();
    Object obj = exp.calculate( ctx );
    if( obj == null) return null;
    
    if( obj instanceof String ){
      obj = Variant.parseDate( (String)obj );
    }

    if( obj instanceof Date ){
      Date date = (Date)obj;
      // Letters are checked in the order w, m, q, so 'wm' means week. Within the chosen period,
      // 'e' switches from the begin date to the end date.
      if(option != null){
    	  if(option.indexOf('w') != -1){
    		  if(option.indexOf('e') == -1)
    			  return DateFactory.get().weekBegin(date);
    		  else
    			  return DateFactory.get().weekEnd(date);	  
    	  }else if(option.indexOf('m') != -1){
    		  if(option.indexOf('e') == -1)
    			  return DateFactory.get().monthBegin(date);
    		  else
    			  return DateFactory.get().monthEnd(date);	  
    	  }else if(option.indexOf('q') != -1){
    		  if(option.indexOf('e') == -1)
    			  return DateFactory.get().quaterBegin(date);
    		  else
    			  return DateFactory.get().quaterEnd(date);	  
    	  }
      }
      
      // With no option, or with none of w, m and q, the week's begin date is returned, even when
      // 'e' is present.
      return DateFactory.get().weekBegin(date);//默认获取周的开始日期
    }else{
      MessageManager mm = EngineMessage.get();
      throw new RQException( "pdate" + mm.getMessage( "function.paramTypeError" ));
    }
  }
}
