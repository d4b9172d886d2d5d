/*
 * A report function that turns a cell value into a display value. With three parameters it
 * evaluates the value, a list of real values and a list of display values, and it returns the
 * display at the first index whose real value compares equal. For value 2, real [1,2] and display
 * ["a","b","other"] it returns "b"; for 3 it returns "other", the entry after the real list. Other
 * parameter counts return the first parameter's value, or "" when there is none.
 */
package com.ixrotor.utils;

import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Function;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;

import java.util.List;

public class SetDispValue extends Function {

	@Override
	public Object calculate(Context ctx, boolean isInput) {
		// param0 原始数值，param1 实际值列表，param2 显示值列表

		int paramNum = paramList.size();

		if (paramNum == 3) {
			
			Object cellValue = paramList.get(0);
			// This tests the parameter slot, not its evaluated value.
			if (cellValue == null){
				return null;
			}

			Object realValueExp = paramList.get(1);
			Object dispValueExp = paramList.get(2);

			Object cellValueResult = ((Expression) cellValue).calculate(ctx, isInput);
			Object realValueResult = ((Expression) realValueExp).calculate(ctx, isInput);

			Object dispValueResult = ((Expression) dispValueExp).calculate(ctx, isInput);

			// If either result is not a List the function falls through to "".
			if (realValueResult instanceof List && dispValueResult instanceof List) {
				
				List<Object> realValueList = (List<Object>) realValueResult;
				List<Object> dispValueList = (List<Object>) dispValueResult;
				
				int readlValueListSize = realValueList.size();
				
				for (int i = 0; i < readlValueListSize; i++) {

					Object realValueObject = Variant2.getValue(realValueList.get(i), false, isInput);


					// 实际值相等，则返回配置好的相应的显示值
					if (Variant2.compare2(cellValueResult, realValueObject) == 0 && i < dispValueList.size()) {

						return Variant2.getValue(dispValueList.get(i), false, isInput);
					}

				}
				// 如果没有匹配成功，则返回显示值列表中实际值之后的那一个
				if (dispValueList.size() > readlValueListSize) {
					return Variant2.getValue(dispValueList.get(readlValueListSize), false, isInput);
				}
			}
		} else if (paramNum > 0) {
			// 参数个数不为3时，返回第一个参数的值
			Object firstParam = paramList.get(0);
			// With one or two parameters, or more than three, only the first is evaluated and
			// returned.
			return firstParam == null ? null : ((Expression) firstParam).calculate(ctx, isInput);
		}
		// 其余情况返回空串
		return "";
	}
	

}
