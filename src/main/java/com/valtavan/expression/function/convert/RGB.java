/*
 * Collects three or four leaf parameters and checks that each is a number from 0 to 255. It then
 * packs alpha, red, green and blue into one int, one byte each.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 由红、绿、蓝和可省略的透明度分量（0到255）合成颜色值，与java.awt.Color.getRGB相同
 * rgb(r,g,b)
 * rgb(r,g,b,a) a省略时为255，不透明
 */
public class RGB extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(4);
		if (param != null) {
			// Empty parameters appear as null leaves and are rejected in the loop.
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size < 3 || size > 4) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("rgb" + mm.getMessage("function.invalidParam"));
		}

		int []parts = new int[] {255, 0, 0, 0}; // a, r, g, b
		for (int i = 0; i < size; ++i) {
			Expression exp = leafList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("rgb" + mm.getMessage("function.invalidParam"));
			}

			Object value = exp.calculate(ctx);
			if (!(value instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("rgb" + mm.getMessage("function.paramTypeError"));
			}

			// intValue truncates before the range check, so 12.9 counts as 12 and 255.5 passes as
			// 255.
			int v = ((Number)value).intValue();
			if (v < 0 || v > 255) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("rgb" + mm.getMessage("function.invalidParam"));
			}
			// Arguments 0 to 2 go to slots 1 to 3 and the fourth goes to slot 0, so
			// rgb(0,128,255,64) gives parts {64,0,128,255}.
			parts[i == 3 ? 0 : i + 1] = v;
		}

		// Alpha is the top byte, so an opaque colour is a negative int: rgb(255,0,0) is 0xFFFF0000.
		return new Integer((parts[0] << 24) | (parts[1] << 16) | (parts[2] << 8) | parts[3]);
	}
}
