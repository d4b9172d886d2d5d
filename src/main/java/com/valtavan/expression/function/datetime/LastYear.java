/*
 * Evaluates one leaf argument, passes null through and parses a string into a date. It returns
 * whatever DateFactory.lastYear gives for that date.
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

public class LastYear extends Function {
  public Object calculate( Context ctx){
    // A missing or compound parameter is rejected before anything is evaluated.
    if(param==null||!param.isLeaf()){
    	MessageManager mm = EngineMessage.get();
    	throw new RQException("lastYear"+mm.getMessage("function.invalidParam"));
    }
    Expression ex = param.getLeafExpression();
    Object obj = ex.calculate(ctx);
    if(obj==null) return obj;
    if(obj instanceof String) obj = Variant.parseDate((String)obj);
    if(obj instanceof Date){
      return DateFactory.get().lastYear((Date)obj);
    }else{
    	MessageManager mm = EngineMessage.get();
    	throw new RQException("lastYear"+mm.getMessage("function.paramTypeError"));
    }
  }
}
