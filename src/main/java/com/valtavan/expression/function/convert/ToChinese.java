/*
 * Writes a number in Chinese numerals. calculate handles the sign, the range and the fraction.
 * integerToChinese reads the whole part in four-digit sections, and appendSection writes each
 * section with its place units. Both helpers pick lower or upper digits by the b option, and ToRMB
 * reuses integerToChinese and UPPER_DIGITS.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.math.BigDecimal;

/**
 * 把数写成中文，chn(1203)为"一千二百零三"，chn(-1.25)为"负一点二五"
 * 选项b：用大写数字，chn@b(1203)为"壹仟贰佰零叁"
 */
public class ToChinese extends Function {
	static final String LOWER_DIGITS = "零一二三四五六七八九";
	static final String UPPER_DIGITS = "零壹贰叁肆伍陆柒捌玖";
	/**
	 * Indexed by digit position in a section, 3 for thousands down to 1 for tens; index 0 is never
	 * read.
	 */
	private static final String LOWER_UNITS = " 十百千";
	private static final String UPPER_UNITS = " 拾佰仟";
	/**
	 * Indexed by section number from the lowest. Five sections cover every long, whose 19 digits
	 * need at most five groups of four.
	 */
	private static final String []SECTION_UNITS = {"", "万", "亿", "万亿", "亿亿"};

	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("chn" + mm.getMessage("function.invalidParam"));
		}

		Object value = param.getLeafExpression().calculate(ctx);
		if (value == null) {
			return null;
		} else if (!(value instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("chn" + mm.getMessage("function.paramTypeError"));
		}

		boolean isUpper = option != null && option.indexOf('b') != -1;
		String digits = isUpper ? UPPER_DIGITS : LOWER_DIGITS;
		// Built from the display string so the fraction digits are the ones shown.
		BigDecimal num = new BigDecimal(Variant.toString(value));
		StringBuffer sb = new StringBuffer();
		if (num.signum() < 0) {
			sb.append('负');
			num = num.negate();
		}

		// Sections stop at 亿亿, so the whole part must fit in a long.
		if (num.toBigInteger().bitLength() > 63) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("chn" + mm.getMessage("function.invalidParam"));
		}
		sb.append(integerToChinese(num.toBigInteger().longValue(), isUpper));
		// The fraction is read digit by digit after "点", with trailing zeros dropped.
		String frac = num.remainder(BigDecimal.ONE).stripTrailingZeros().toPlainString();
		int dot = frac.indexOf('.');
		if (dot != -1) {
			sb.append('点');
			for (int i = dot + 1; i < frac.length(); ++i) {
				sb.append(digits.charAt(frac.charAt(i) - '0'));
			}
		}
		return sb.toString();
	}

	/**
	 * 把非负整数写成中文：每四位为一节，节后加万、亿；节内与节间的连续的零只读一个"零"，
	 * 整节为零时不读节的单位
	 * @param n 非负整数
	 * @param isUpper 是否用大写数字
	 * @return String
	 */
	static String integerToChinese(long n, boolean isUpper) {
		String digits = isUpper ? UPPER_DIGITS : LOWER_DIGITS;
		if (n == 0) {
			return digits.substring(0, 1);
		}

		int []sections = new int[SECTION_UNITS.length];
		int count = 0;
		// Splits into base-10000 groups, lowest first: 100005 gives sections {5, 10}.
		for (long v = n; v > 0; v /= 10000) {
			sections[count++] = (int)(v % 10000);
		}

		StringBuffer sb = new StringBuffer();
		boolean zeroPending = false;
		for (int i = count - 1; i >= 0; --i) {
			int section = sections[i];
			if (section == 0) {
				// A zero section marks a pending 零 only after something is written, so 100000005
				// reads 一亿零五.
				zeroPending = sb.length() > 0;
				continue;
			}

			// A lower section below 1000 starts with a zero, as in 10,0005 (十万零五).
			if (sb.length() > 0 && (zeroPending || section < 1000)) {
				sb.append(digits.charAt(0));
			}
			appendSection(sb, section, isUpper);
			sb.append(SECTION_UNITS[i]);
			zeroPending = false;
		}

		// In plain digits a leading "一十" is said "十": chn(15) is "十五" and chn(100000) "十万".
		String result = sb.toString();
		if (!isUpper && result.startsWith("一十")) {
			result = result.substring(1);
		}
		return result;
	}

	private static void appendSection(StringBuffer sb, int section, boolean isUpper) {
		String digits = isUpper ? UPPER_DIGITS : LOWER_DIGITS;
		String units = isUpper ? UPPER_UNITS : LOWER_UNITS;
		boolean started = false, zero = false;
		// Digits are read from thousands down, and zero is set only after a nonzero digit. Leading
		// and trailing zeros print nothing, and an inner run prints one 零. So 1203 gives 一千二百零三
		// and 1050 gives 一千零五十.
		for (int pos = 3, div = 1000; pos >= 0; --pos, div /= 10) {
			int d = section / div % 10;
			if (d == 0) {
				zero = started;
			} else {
				if (zero) sb.append(digits.charAt(0));
				sb.append(digits.charAt(d));
				if (pos > 0) sb.append(units.charAt(pos));
				started = true;
				zero = false;
			}
		}
	}
}
