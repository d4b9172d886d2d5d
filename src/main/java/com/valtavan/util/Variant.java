/*
 * Defines how engine values behave: how two values compare or count as equal, how text is parsed
 * into numbers, booleans and dates, how values convert to a data type, and how they print for
 * display or export. Arithmetic ranks each number and works at the higher rank of the two
 * operands. Integer results that overflow move up to Long or BigInteger, and a BigInteger paired
 * with a Double or Float is handled as BigDecimal. Small helpers sort an int range in descending
 * order and read or write big-endian ints.
 */
package com.valtavan.util;

import com.valtavan.common.DateFormatFactory;
import com.valtavan.common.Escape;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.resources.EngineMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 引擎中值的语义：比较、相等、串的解析、格式化、导出成表达式串和数值运算。
 * 数值按类型提升运算：整数(Byte、Short、Integer、Long) < BigInteger < Double(Float) < BigDecimal。
 * 日期分三种：java.sql.Date(日期)、java.sql.Time(时间)、Timestamp(日期时间)。
 */
public class Variant {
	// Ranks of the number types; arithmetic and comparison work at the higher rank of the two.
	private static final int INT = 1;
	private static final int LONG = 2;
	private static final int BIGINT = 3;
	private static final int DOUBLE = 4;
	private static final int DECIMAL = 5;

	private Variant() {
	}

	/**
	 * Float, and any Number type not listed here such as AtomicInteger, ranks as DOUBLE.
	 */
	private static int rank(Number n) {
		if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
			return INT;
		} else if (n instanceof Long) {
			return LONG;
		} else if (n instanceof BigInteger) {
			return BIGINT;
		} else if (n instanceof BigDecimal) {
			return DECIMAL;
		} else {
			return DOUBLE;
		}
	}

	private static BigDecimal toDecimal(Number n) {
		if (n instanceof BigDecimal) {
			return (BigDecimal)n;
		} else if (n instanceof BigInteger) {
			return new BigDecimal((BigInteger)n);
		} else if (rank(n) <= LONG) {
			return BigDecimal.valueOf(n.longValue());
		} else {
			// Going through toString keeps the short decimal form, so 0.1 becomes exactly 0.1
			// rather than the long binary expansion that new BigDecimal(0.1) would give.
			return new BigDecimal(n.toString());
		}
	}

	private static BigInteger toBigInteger(Number n) {
		// Any other type passes through longValue, which drops a fraction; callers use this only
		// at ranks up to BIGINT, where there is no fraction.
		return n instanceof BigInteger ? (BigInteger)n : BigInteger.valueOf(n.longValue());
	}

	/**
	 * Normalizes a compareTo result, since String.compareTo returns a character difference rather
	 * than -1, 0 or 1.
	 */
	private static int sign(int r) {
		return r < 0 ? -1 : (r > 0 ? 1 : 0);
	}

	private static int compareNumber(Number n1, Number n2) {
		int r = Math.max(rank(n1), rank(n2));
		if (r <= LONG) {
			return Long.compare(n1.longValue(), n2.longValue());
		} else if (r == BIGINT) {
			return toBigInteger(n1).compareTo(toBigInteger(n2));
		} else if (r == DOUBLE && rank(n1) != BIGINT && rank(n2) != BIGINT) {
			// Double.compare puts NaN above every number and -0.0 below 0.0.
			return sign(Double.compare(n1.doubleValue(), n2.doubleValue()));
		} else {
			return toDecimal(n1).compareTo(toDecimal(n2));
		}
	}

	private static String typeName(Object o) {
		return o == null ? "null" : o.getClass().getSimpleName();
	}

	/**
	 * 两个值是否相等：都为null时相等；数值按值比较，如1等于1.0；日期按时刻比较；
	 * 类型不能比较时不相等
	 */
	public static boolean isEquals(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		} else if (o1 == null || o2 == null) {
			return false;
		} else if (o1 instanceof Number && o2 instanceof Number) {
			return compareNumber((Number)o1, (Number)o2) == 0;
		} else if (o1 instanceof Date && o2 instanceof Date) {
			return compare(o1, o2, true) == 0;
		} else {
			// Pairs that are neither both numbers nor both dates use equals, so the String 1 and
			// the Integer 1 are not equal.
			return o1.equals(o2);
		}
	}

	/**
	 * 比较两个值，不能比较时抛出异常
	 * @see #compare(Object, Object, boolean)
	 */
	public static int compare(Object o1, Object o2) {
		return compare(o1, o2, true);
	}

	/**
	 * 比较两个值。null最小；数值按值比较；日期按时刻比较；串按字符比较；false小于true；
	 * 同类的Comparable用它的compareTo
	 * @param throwExcept 类型不能比较时，为true抛出RQException，为false比较两者的串形式
	 * @return -1表示o1小，0表示相等，1表示o1大
	 */
	public static int compare(Object o1, Object o2, boolean throwExcept) {
		if (o1 == o2) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		} else if (o1 instanceof Number && o2 instanceof Number) {
			return compareNumber((Number)o1, (Number)o2);
		} else if (o1 instanceof Date && o2 instanceof Date) {
			int r = Long.compare(((Date)o1).getTime(), ((Date)o2).getTime());
			// Timestamp nanos break ties only when both sides are Timestamps; a Timestamp and a
			// plain Date compare by milliseconds alone.
			if (r == 0 && o1 instanceof Timestamp && o2 instanceof Timestamp) {
				r = Integer.compare(((Timestamp)o1).getNanos(), ((Timestamp)o2).getNanos());
			}
			return r;
		} else if (o1 instanceof String && o2 instanceof String) {
			return sign(((String)o1).compareTo((String)o2));
		} else if (o1 instanceof Boolean && o2 instanceof Boolean) {
			return Boolean.compare((Boolean)o1, (Boolean)o2);
		} else if (o1.getClass() == o2.getClass() && o1 instanceof Comparable) {
			return sign(((Comparable)o1).compareTo(o2));
		} else if (throwExcept) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Variant.illCompare", typeName(o1), typeName(o2)));
		} else {
			// With throwExcept false, comparing 5 with "a" compares the string "5" with "a" and
			// gives -1.
			return sign(toString(o1).compareTo(toString(o2)));
		}
	}

	/**
	 * 比较两段字节是否相同，用于摘要和签名的校验
	 * @return b2为null时返回false
	 */
	public static boolean compare(byte []b1, int pos1, byte []b2, int pos2, int len) {
		// Ranges that run past an array's end return false instead of letting Arrays.equals throw.
		if (b1 == null || b2 == null || b1.length < pos1 + len || b2.length < pos2 + len) {
			return false;
		}
		return Arrays.equals(b1, pos1, pos1 + len, b2, pos2, pos2 + len);
	}

	/**
	 * 把串解析成值：数值、true/false、日期时间、日期或时间，都不是时返回原串
	 */
	public static Object parse(String text) {
		if (text == null) return null;

		String s = text.trim();
		// Blank text, and text that matches nothing, comes back untrimmed. Numbers, booleans and
		// dates are read from the trimmed text, so " 12 " gives Integer 12.
		if (s.length() == 0) return text;

		Number n = parseNumber(s);
		if (n != null) return n;

		// Only lower case matches, so TRUE stays text.
		if (s.equals("true")) return Boolean.TRUE;
		if (s.equals("false")) return Boolean.FALSE;

		Object date = parseDate(s);
		// parseDate returns the text itself on failure, which is why the result's type is checked.
		return date instanceof Date ? date : text;
	}

	/**
	 * 按数据类型解析串，串不合该类型时返回原串
	 * @param type Types中的类型，DT_DEFAULT时同parse(String)，DT_STRING时不解析
	 */
	public static Object parse(String text, byte type) {
		if (text == null) return null;

		if (type == Types.DT_STRING) {
			return text;
		} else if (Types.isNumberType(type)) {
			// For example, "3.7" with DT_INT parses to Double 3.7 and converts to Integer 3, while
			// "x" with a number type stays "x".
			Number n = parseNumber(text);
			return n == null ? text : convert(n, type);
		} else if (Types.isDateType(type)) {
			Object date = parseDate(text);
			return date instanceof Date ? convert(date, type) : text;
		} else {
			// DT_DEFAULT, and any type that is neither a number, a date nor a string type, takes
			// the general parse.
			return parse(text);
		}
	}

	/**
	 * 解析单元格的常量串
	 * @param removeQuote 为true时双引号括起的串是其中的串（去掉转义符），不再解析，
	 * 这是toExportString给串加引号的反过程
	 * @param type Types中的类型
	 * @see #parse(String, byte)
	 */
	public static Object parse(String text, boolean removeQuote, byte type) {
		// Only a leading quote and a length over one are checked; a lone quote character is parsed
		// as ordinary text.
		if (removeQuote && text != null && text.length() > 1 && text.charAt(0) == '"') {
			return Escape.removeEscAndQuote(text);
		}
		return parse(text, type);
	}

	/**
	 * 把值转成指定的数据类型：数值转成该数值类型（整数类型截去小数），日期时间转成日期、时间或
	 * 日期时间，串先按该类型解析，DT_STRING时能写成串的值转成串。转不了的值原样返回
	 * @param type Types中的类型，DT_DEFAULT时不转换
	 */
	public static Object convert(Object value, byte type) {
		if (value == null || type == Types.DT_DEFAULT) {
			return value;
		} else if (type == Types.DT_STRING) {
			// A value that cannot be written as a string, such as an array, is returned unchanged.
			return canConvertToString(value) ? toString(value) : value;
		} else if (value instanceof String) {
			return parse((String)value, type);
		} else if (value instanceof Number && Types.isNumberType(type)) {
			Number n = (Number)value;
			switch (type) {
			// Integer targets narrow with Java's casts, which wrap or truncate: Long 70000 as
			// DT_SHORT gives 4464, and Double 3.7 as DT_INT gives 3.
			case Types.DT_INT:
				return n instanceof Integer ? n : Integer.valueOf(n.intValue());
			case Types.DT_LONG:
				return n instanceof Long ? n : Long.valueOf(n.longValue());
			case Types.DT_SHORT:
				return n instanceof Short ? n : Short.valueOf(n.shortValue());
			case Types.DT_BIGINT:
				// Ranks above BIGINT go through BigDecimal and truncate, so Double 2.9 gives 2.
				return rank(n) <= BIGINT ? toBigInteger(n) : toDecimal(n).toBigInteger();
			case Types.DT_FLOAT:
				return n instanceof Float ? n : Float.valueOf(n.floatValue());
			case Types.DT_DOUBLE:
				return n instanceof Double ? n : Double.valueOf(n.doubleValue());
			default:
				// Any number type code not listed above yields a BigDecimal.
				return toDecimal(n);
			}
		} else if (value instanceof Date && Types.isDateType(type)) {
			// The calendar uses the default time zone, so the cleared fields give local midnight.
			Calendar c = Calendar.getInstance();
			c.setTime((Date)value);
			if (type == Types.DT_DATE) {
				// A date keeps no time of day.
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				// An existing java.sql.Date is returned as it is, without clearing its time. A
				// Timestamp at 14:30 becomes a java.sql.Date at local midnight of that day.
				return value.getClass() == java.sql.Date.class ? value : new java.sql.Date(c.getTimeInMillis());
			} else if (type == Types.DT_TIME) {
				// A time is put on 1970-01-01, the day the time format parses to.
				c.set(1970, Calendar.JANUARY, 1);
				return new java.sql.Time(c.getTimeInMillis());
			} else {
				// Other date types keep the exact instant, and a Timestamp is returned as it is.
				return value instanceof Timestamp ? value : new Timestamp(c.getTimeInMillis());
			}
		} else {
			// Mismatched pairs, such as a number with a date type or a Boolean with a number type,
			// are returned unchanged.
			return value;
		}
	}

	/**
	 * 把串解析成数值：不带小数点和指数的是整数，能放进int时为Integer，能放进long时为Long，
	 * 否则为BigDecimal；其它为Double
	 * @return 不是数值时返回null
	 */
	public static Number parseNumber(String text) {
		if (text == null) return null;

		String s = text.trim();
		int len = s.length();
		int i = 0;
		// The accepted form is an optional sign, digits, an optional point and digits, an optional
		// exponent with at least one digit, and nothing after. At least one mantissa digit is
		// needed, so ".5" and "5." parse to Double, while "+" and "1e" give null.
		if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;

		int digits = 0;
		boolean isInt = true;
		for (; i < len && Character.isDigit(s.charAt(i)); ++i) digits++;
		if (i < len && s.charAt(i) == '.') {
			isInt = false;
			for (++i; i < len && Character.isDigit(s.charAt(i)); ++i) digits++;
		}

		if (digits == 0) return null;
		if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			isInt = false;
			i++;
			if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
			int expDigits = 0;
			for (; i < len && Character.isDigit(s.charAt(i)); ++i) expDigits++;
			if (expDigits == 0) return null;
		}

		// Trailing characters make the whole text not a number; 0x1F stops at the x.
		if (i < len) return null;
		if (!isInt) return Double.valueOf(s);

		BigInteger bi = new BigInteger(s);
		// bitLength excludes the sign, so -2147483648 (31 bits) stays Integer, 2147483648 (32
		// bits) becomes Long, and 9223372036854775808 (64 bits) becomes BigDecimal.
		if (bi.bitLength() < 32) {
			return bi.intValue();
		} else if (bi.bitLength() < 64) {
			return bi.longValue();
		} else {
			return new BigDecimal(bi);
		}
	}

	/**
	 * 按日期时间、日期、时间的格式解析串
	 * @return Timestamp、java.sql.Date或java.sql.Time，都不合时返回原串
	 */
	public static Object parseDate(String text) {
		if (text == null) return null;

		String s = text.trim();
		// A leading non-digit rejects the text at once, without trying any format.
		if (s.length() == 0 || !Character.isDigit(s.charAt(0))) return text;

		DateFormatFactory dff = DateFormatFactory.get();
		// Date-time is tried before date and then time, and the first format that consumes the
		// whole trimmed text decides the type.
		Date date = parse(dff.getDateTimeFormat(), s);
		if (date != null) return new Timestamp(date.getTime());

		date = parse(dff.getDateFormat(), s);
		if (date != null) return new java.sql.Date(date.getTime());

		date = parse(dff.getTimeFormat(), s);
		if (date != null) return new java.sql.Time(date.getTime());

		return text;
	}

	private static Date parse(DateFormat format, String text) {
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		// Text left after the parsed part, or a failed parse, gives null.
		return pos.getIndex() == text.length() ? date : null;
	}

	/**
	 * 值的显示串：null为空串，日期时间按日期、时间或日期时间的格式，数值不用科学计数法
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			return (String)obj;
		} else if (obj instanceof Date) {
			DateFormatFactory dff = DateFormatFactory.get();
			if (obj instanceof java.sql.Date) {
				return dff.getDateFormat().format((Date)obj);
			} else if (obj instanceof java.sql.Time) {
				return dff.getTimeFormat().format((Date)obj);
			} else {
				return dff.getDateTimeFormat().format((Date)obj);
			}
		} else if (obj instanceof Double || obj instanceof Float) {
			// obj.toString is used rather than d, so a Float keeps its own short form: 0.1f prints
			// as 0.1, not 0.10000000149011612. Scientific forms are expanded, so 1.5E-5 prints as
			// 0.000015 and 2.5E8 as 250000000.
			double d = ((Number)obj).doubleValue();
			// NaN and the infinities have no BigDecimal form, so they keep Java's text.
			if (Double.isNaN(d) || Double.isInfinite(d)) return obj.toString();
			// 1.0E7 becomes 10000000.0; the form Java gives smaller doubles is kept.
			return new BigDecimal(obj.toString()).toPlainString();
		} else if (obj instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 prints as 1000.
			return ((BigDecimal)obj).toPlainString();
		} else {
			return obj.toString();
		}
	}

	/**
	 * 用格式串格式化值：数值用DecimalFormat，日期用SimpleDateFormat，其它值和format为null时同toString
	 */
	public static String format(Object obj, String format) {
		if (format == null || format.length() == 0) {
			return toString(obj);
		} else if (obj instanceof Number) {
			// A new formatter is created on each call, so no formatter instance is shared between
			// calls.
			return new DecimalFormat(format).format(obj);
		} else if (obj instanceof Date) {
			return new SimpleDateFormat(format).format((Date)obj);
		} else {
			return toString(obj);
		}
	}

	/**
	 * 值能否写成串：null、串、数值、布尔和日期能，其它对象不能
	 */
	public static boolean canConvertToString(Object obj) {
		return obj == null || obj instanceof String || obj instanceof Number ||
			obj instanceof Boolean || obj instanceof Date;
	}

	/**
	 * 把值写成单元格的表达式串，解析它能得回同样的值。串解析后不是它自己、以=开头或为空时
	 * 加引号和转义符
	 * @throws RQException 值不能写成串
	 */
	public static String toExportString(Object obj) {
		if (obj == null) {
			// null exports as null, not as an empty string.
			return null;
		} else if (obj instanceof String) {
			String str = (String)obj;
			// Text is quoted when it is empty, starts with = or a quote, or would parse back as
			// something else. For example, "12" parses to Integer 12 and is quoted, while "abc"
			// stays bare. The leading-quote case keeps parse with removeQuote from stripping a
			// quote that belongs to the text.
			if (str.length() == 0 || str.charAt(0) == '=' || str.charAt(0) == '"' ||
				!str.equals(parse(str))) {
				return Escape.addEscAndQuote(str);
			}
			return str;
		} else if (canConvertToString(obj)) {
			// Non-strings use the display form, which parse reads back: Double 1.5E-5 exports as
			// 0.000015.
			return toString(obj);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Variant.notString", typeName(obj)));
		}
	}

	private static Number number(Object obj) {
		if (obj instanceof Number) return (Number)obj;

		// null is not a Number either, so doubleValue(null) and longValue(null) throw as well.
		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("Variant.notNumber", toString(obj), typeName(obj)));
	}

	public static double doubleValue(Object obj) {
		return number(obj).doubleValue();
	}

	public static long longValue(Object obj) {
		return number(obj).longValue();
	}

	/**
	 * 两数相加，null不参加运算；整数溢出时提升为Long或BigInteger
	 */
	public static Object add(Object o1, Object o2) {
		if (o1 == null) return o2;
		if (o2 == null) return o1;

		Number n1 = number(o1);
		Number n2 = number(o2);
		int r = Math.max(rank(n1), rank(n2));
		if (r <= LONG) {
			long a = n1.longValue(), b = n2.longValue();
			long s = a + b;
			// The sum overflowed only when a and b share a sign and s has the other sign.
			// Long.MAX_VALUE plus 1 becomes BigInteger 9223372036854775808.
			if (((a ^ s) & (b ^ s)) < 0) {
				return BigInteger.valueOf(a).add(BigInteger.valueOf(b));
			}
			// Two ints stay Integer when the sum fits, so Integer.MAX_VALUE plus 1 gives Long
			// 2147483648.
			return r == INT && s == (int)s ? (Number)Integer.valueOf((int)s) : (Number)Long.valueOf(s);
		} else if (r == BIGINT) {
			return toBigInteger(n1).add(toBigInteger(n2));
		} else if (r == DOUBLE && rank(n1) != BIGINT && rank(n2) != BIGINT) {
			// Even two Floats are added as doubles and return a Double.
			return n1.doubleValue() + n2.doubleValue();
		} else {
			return toDecimal(n1).add(toDecimal(n2));
		}
	}

	/**
	 * 两数相减，null不参加运算（null减b为-b）；整数溢出时提升为Long或BigInteger
	 */
	public static Object subtract(Object o1, Object o2) {
		if (o2 == null) return o1;
		// Going through negate means a null o1 yields -o2, and Long.MIN_VALUE is negated to a
		// BigInteger before the addition.
		return add(o1, negate(o2));
	}

	/**
	 * 取负数，整数溢出时提升
	 * @return null的负数为null
	 */
	public static Object negate(Object obj) {
		if (obj == null) return null;

		Number n = number(obj);
		int r = rank(n);
		if (r <= LONG) {
			long v = n.longValue();
			// Long.MIN_VALUE has no long negative and becomes BigInteger. Integer.MIN_VALUE fails
			// the int check below and comes out as Long 2147483648.
			if (v == Long.MIN_VALUE) return BigInteger.valueOf(v).negate();
			return r == INT && -v == (int)-v ? (Number)Integer.valueOf((int)-v) : (Number)Long.valueOf(-v);
		} else if (r == BIGINT) {
			return ((BigInteger)n).negate();
		} else if (r == DOUBLE) {
			return -n.doubleValue();
		} else {
			return ((BigDecimal)n).negate();
		}
	}

	/**
	 * 两数相乘，类型按两者中高的；整数溢出时提升为Long或BigInteger
	 * @return 任一个为null时返回null
	 */
	public static Object multiply(Object o1, Object o2) {
		if (o1 == null || o2 == null) return null;

		Number n1 = number(o1);
		Number n2 = number(o2);
		int r = Math.max(rank(n1), rank(n2));
		if (r <= LONG) {
			// The product is always formed exactly in BigInteger and then narrowed. Integer 65536
			// times 65536 has 33 bits and returns Long 4294967296.
			BigInteger b = BigInteger.valueOf(n1.longValue()).multiply(BigInteger.valueOf(n2.longValue()));
			if (b.bitLength() >= 64) return b;
			long v = b.longValue();
			return r == INT && v == (int)v ? (Number)Integer.valueOf((int)v) : (Number)Long.valueOf(v);
		} else if (r == BIGINT) {
			return toBigInteger(n1).multiply(toBigInteger(n2));
		} else if (r == DOUBLE && rank(n1) != BIGINT && rank(n2) != BIGINT) {
			return n1.doubleValue() * n2.doubleValue();
		} else {
			return toDecimal(n1).multiply(toDecimal(n2));
		}
	}

	/**
	 * 取余数，符号同被除数，类型按两者中高的
	 * @return 任一个为null时返回null
	 */
	public static Object mod(Object o1, Object o2) {
		if (o1 == null || o2 == null) return null;

		Number n1 = number(o1);
		Number n2 = number(o2);
		int r = Math.max(rank(n1), rank(n2));
		if (r <= LONG) {
			// Java's % truncates, so -7 mod 3 is -1. A zero integer divisor throws
			// ArithmeticException, while a zero double divisor gives NaN.
			long v = n1.longValue() % n2.longValue();
			// The remainder is smaller in magnitude than the divisor, so the int cast at INT rank
			// loses nothing.
			return r == INT ? (Number)Integer.valueOf((int)v) : (Number)Long.valueOf(v);
		} else if (r == BIGINT) {
			return toBigInteger(n1).remainder(toBigInteger(n2));
		} else if (r == DOUBLE && rank(n1) != BIGINT && rank(n2) != BIGINT) {
			return n1.doubleValue() % n2.doubleValue();
		} else {
			return toDecimal(n1).remainder(toDecimal(n2));
		}
	}

	/**
	 * 两数相除，整数相除的结果为Double，有BigDecimal时结果为BigDecimal
	 * @return 任一个为null时返回null
	 */
	public static Object divide(Object o1, Object o2) {
		if (o1 == null || o2 == null) return null;

		Number n1 = number(o1);
		Number n2 = number(o2);
		if (n1 instanceof BigDecimal || n2 instanceof BigDecimal) {
			// DECIMAL128 keeps 34 significant digits, so 1 divided by 3 ends after 34 threes. A
			// zero BigDecimal divisor throws ArithmeticException.
			return toDecimal(n1).divide(toDecimal(n2), MathContext.DECIMAL128);
		}
		// All other pairs, BigInteger included, divide as doubles: 7 over 2 gives 3.5, and a zero
		// divisor gives an infinity or NaN.
		return n1.doubleValue() / n2.doubleValue();
	}

	/**
	 * 数的平方，类型同相乘
	 * @return null的平方为null
	 */
	public static Object square(Object obj) {
		if (obj == null) return null;

		Number n = number(obj);
		int r = rank(n);
		if (r <= LONG) {
			long v = n.longValue();
			if (Math.abs(v) <= 46340) { // 46340 squared still fits in an int
				return r == INT ? (Number)Integer.valueOf((int)(v * v)) : (Number)Long.valueOf(v * v);
			}
			// Past the bound the square is computed exactly; Integer 46341 squares to 2147488281,
			// which is beyond the int range, and returns Long.
			BigInteger b = BigInteger.valueOf(v).multiply(BigInteger.valueOf(v));
			return b.bitLength() < 64 ? (Number)Long.valueOf(b.longValue()) : (Number)b;
		} else if (r == BIGINT) {
			return ((BigInteger)n).multiply((BigInteger)n);
		} else if (r == DOUBLE) {
			double d = n.doubleValue();
			return d * d;
		} else {
			return ((BigDecimal)n).multiply((BigDecimal)n);
		}
	}

	/**
	 * 把整数数组的[from, to)段从大到小排序
	 */
	public static void sortDesc(int []values, int from, int to) {
		// Sorting ascending and then swapping the ends inward reverses the range, so [3, 1, 2]
		// becomes [1, 2, 3] and then [3, 2, 1].
		Arrays.sort(values, from, to);
		for (int i = from, j = to - 1; i < j; ++i, --j) {
			int t = values[i];
			values[i] = values[j];
			values[j] = t;
		}
	}

	/**
	 * 从流中读4字节、高位在前的整数
	 * @throws EOFException 流中不足4字节
	 */
	public static int readInt(InputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		int b4 = in.read();
		// read returns -1 at the end of the stream and 0 to 255 otherwise, so the OR is negative
		// exactly when a byte is missing. Bytes 0, 0, 1, 2 give 258.
		if ((b1 | b2 | b3 | b4) < 0) {
			throw new EOFException();
		}
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	/**
	 * 向流中写4字节、高位在前的整数
	 */
	public static void writeInt(OutputStream out, int v) throws IOException {
		// write keeps only the low eight bits of its argument, so each shift selects one byte,
		// highest first; 258 writes 0, 0, 1, 2.
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
