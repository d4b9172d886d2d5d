/*
 * Returns the millisecond field of one date argument as an Integer, taken from DateFactory. Null
 * gives null, and a string is parsed with Variant.parseDate first. Anything that is not then a
 * Date raises a type error.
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
 * 返回日期的millisecond字段
 *
 */
public class Millisecond extends Function{
  public Object calculate( Context ctx ){
    // Only a single leaf argument is accepted; a missing parameter or a multi-part list fails
    // before anything is evaluated.
    if( param == null || !param.isLeaf() ){
      MessageManager mm = EngineMessage.get();
      throw new RQException( "millisecond" + mm.getMessage(
      "function.invalidParam") );
    }
    
    Expression exp = param.getLeafExpression();
    Object obj = exp.calculate( ctx );
    if( obj == null) return null;

    if( obj instanceof String ) {
      obj = Variant.parseDate( (String)obj );
    }
    
    if(obj instanceof Date){
      DateFactory df = DateFactory.get();
      return new Integer( df.millisecond( (Date)obj ));
    }else{
      MessageManager mm = EngineMessage.get();
      throw new RQException( "millisecond" + mm.getMessage(
      "function.paramTypeError"));
    }
  }
}
