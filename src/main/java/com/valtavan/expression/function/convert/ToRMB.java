/*
 * Writes an amount in upper-case Chinese money form. It rounds to fen and splits the amount into
 * yuan, jiao and fen. It writes the yuan through ToChinese.integerToChinese, then adds jiao, fen
 * or 整.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 把金额写成人民币大写，四舍五入到分
 * rmb(1234.56)为"壹仟贰佰叁拾肆元伍角陆分"，rmb(100)为"壹佰元整"，rmb(1000.05)为"壹仟元零伍分"
 */
public class ToRMB extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("rmb" + mm.getMessage("function.invalidParam"));
		}

		Object value = param.getLeafExpression().calculate(ctx);
		if (value == null) {
			return null;
		} else if (!(value instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("rmb" + mm.getMessage("function.paramTypeError"));
		}

		// HALF_UP on the display string rounds 1.005 to 1.01.
		BigDecimal amount = new BigDecimal(Variant.toString(value)).setScale(2, RoundingMode.HALF_UP);
		StringBuffer sb = new StringBuffer();
		if (amount.signum() < 0) {
			sb.append('负');
			amount = amount.negate();
		}

		// The whole part must fit in a long for integerToChinese.
		if (amount.toBigInteger().bitLength() > 63) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("rmb" + mm.getMessage("function.invalidParam"));
		}
		long yuan = amount.toBigInteger().longValue();
		// For 1234.56 this is 123456 % 100 = 56, so jiao is 5 and fen is 6.
		int cents = amount.movePointRight(2).remainder(new BigDecimal(100)).intValue();
		int jiao = cents / 10, fen = cents % 10;
		String digits = ToChinese.UPPER_DIGITS;

		// Amounts under one yuan start with the jiao or fen: rmb(0.5) is "伍角".
		if (yuan > 0 || cents == 0) {
			sb.append(ToChinese.integerToChinese(yuan, true)).append('元');
		}
		if (jiao > 0) {
			sb.append(digits.charAt(jiao)).append('角');
		} else if (fen > 0 && yuan > 0) {
			sb.append(digits.charAt(0));
		}
		if (fen > 0) {
			sb.append(digits.charAt(fen)).append('分');
		} else {
			// "整" closes an amount without fen, so nothing can be added after it.
			sb.append('整');
		}
		return sb.toString();
	}
}
