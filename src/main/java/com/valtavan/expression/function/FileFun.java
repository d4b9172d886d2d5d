/*
 * Wraps a single string parameter, taken as a file name, in a FileObject together with the call's
 * option string. Any other parameter shape or value type, including a null result, ends in the
 * invalid-parameter error.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 返回一个文件句柄，参数为文件名
 * file(fileName)
 * 
 *
 */
public class FileFun extends Function {
  /**
   * Returns the fixed code 2 without evaluating the parameter.
   */
  public byte calcExpValueType(Context ctx) {
    return 2;
  }
  
	public Object calculate(Context ctx) {
    if (param != null && param.isLeaf()) {
      Expression exp = param.getLeafExpression();
      Object obj = exp.calculate(ctx);
      if (obj instanceof String) {
        // The option letters of the call travel with the file object.
        return new FileObject((String)obj, this.option);
      } else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("file" + mm.getMessage("function.invalidParam"));
      }
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("file" + mm.getMessage("function.invalidParam"));
    }
	}
}
