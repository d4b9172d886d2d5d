/*
 * Report expression function that Base64-encodes the concatenated text of its first two arguments.
 */
package com.ixrotor.common.rqcusfunction;

import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Function;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;

public class CusFuncBase64
  extends Function
{
  public Object calculate(Context ctx, boolean isInput)
  {
    // Arguments past the second are never evaluated.
    if (this.paramList.size() < 2) {
      throw new RuntimeException("base64加密自定义函数，参数个数错误");
    }
    
    Expression param1 = (Expression)this.paramList.get(0);
    Object result1 = Variant2.getValue(param1.calculate(ctx , isInput),false, isInput);
    
    Expression param2 = (Expression)this.paramList.get(1);
    Object result2 = Variant2.getValue(param2.calculate(ctx , isInput),false, isInput);
    
    // For arguments "ab" and 12 the encoded input is "ab12".
    return Base64Util.Base64Encode(result1.toString()+result2.toString());
  }
}
