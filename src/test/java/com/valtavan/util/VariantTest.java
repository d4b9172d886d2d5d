/*
 * Tests Variant's value helpers: parsing text into the narrowest type, parsing and converting by
 * format type, comparing across types, arithmetic that keeps precision, display and export text,
 * and stream and array helpers. It also checks that WhereRow turns typed values into a condition
 * expression.
 */
package com.valtavan.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;

import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.dm.WhereRow;

import org.junit.Test;

public class VariantTest {
	@Test
	public void whereRowTurnsTypedValuesIntoConditions() {
		// Each value in the list "12,abc,..." becomes one term, and the terms are joined by ||. A
		// date, time or datetime is wrapped in that function, and "2024-02-30", which is not a
		// real date, is compared as a plain string.
		WhereRow row = new WhereRow("(_,_f_,_s_1_,_12,abc,2024-01-05,09:30:00,2024-01-05 09:30:00,2024-02-30"
			+ "_,_ _,_)_,_&&_,_1");
		assertEquals("(f==12 || f==\"abc\" || date(f)==date(\"2024-01-05\") || time(f)==time(\"09:30:00\")"
			+ " || datetime(f)==datetime(\"2024-01-05 09:30:00\") || f==\"2024-02-30\")", row.getExpress());
	}

	@Test
	public void parseGivesTheNarrowestType() {
		// The leading space is ignored. 3000000000 is above Integer.MAX_VALUE (2147483647), so it
		// becomes a long. Twenty nines exceed Long.MAX_VALUE, so they become a BigDecimal. "1e" is
		// not a complete number and stays text.
		assertEquals(12, Variant.parse(" 12"));
		assertEquals(3000000000L, Variant.parse("3000000000"));
		assertEquals(new BigDecimal("99999999999999999999"), Variant.parse("99999999999999999999"));
		assertEquals(-1.5e3, Variant.parse("-1.5e3"));
		assertEquals(Boolean.TRUE, Variant.parse("true"));
		assertEquals("1e", Variant.parse("1e"));
		assertEquals(Time.class, Variant.parseDate("09:30:00").getClass());
		// Month 13 cannot be a date, so parseDate returns the text unchanged. parseNumber, by
		// contrast, returns null for "12a".
		assertEquals("2024-13-01", Variant.parseDate("2024-13-01"));
		assertNull(Variant.parseNumber("12a"));
	}

	@Test
	public void cellConstantsFollowTheFormatType() {
		// CalcNormalCell parses constants with its format type and converts values set on it.
		assertEquals(12.0, Variant.parse("12", true, Types.DT_DOUBLE));
		// DT_DEFAULT strips the quotes and keeps the value a string, and DT_STRING keeps the
		// leading zeros of "007". Text that fits neither int nor date comes back as text.
		assertEquals("12", Variant.parse("\"12\"", true, Types.DT_DEFAULT));
		assertEquals("007", Variant.parse("007", true, Types.DT_STRING));
		assertEquals("abc", Variant.parse("abc", true, Types.DT_INT));
		assertEquals("abc", Variant.parse("abc", true, Types.DT_DATE));
		// DT_DATE drops the time of day, and DT_DATETIME adds midnight to a date.
		assertEquals(java.sql.Date.valueOf("2024-01-05"), Variant.parse("2024-01-05 09:30:00", true, Types.DT_DATE));
		assertEquals(Timestamp.valueOf("2024-01-05 00:00:00"), Variant.parse("2024-01-05", Types.DT_DATETIME));
		assertEquals(Time.valueOf("09:30:00"), Variant.convert(Timestamp.valueOf("2024-01-05 09:30:00"), Types.DT_TIME));
		// 12.7 is truncated to 12, not rounded to 13.
		assertEquals(12, Variant.convert(12.7, Types.DT_INT));
		assertEquals(new BigDecimal("2.5"), Variant.convert(2.5f, Types.DT_DECIMAL));
		assertEquals("12", Variant.convert(12, Types.DT_STRING));
		Object[] seq = {};
		// An array is returned as the same instance, not converted element by element.
		assertSame(seq, Variant.convert(seq, Types.DT_INT));
	}

	@Test
	public void compareAndEqualityAcrossTypes() {
		// null sorts below any value.
		assertEquals(-1, Variant.compare(null, 0, true));
		assertEquals(1, Variant.compare(1, null, true));
		assertEquals(0, Variant.compare(1, 1.0, true));
		// Sign hands the result on as the sign itself.
		assertEquals(-1, Variant.compare(-7.5, 0, true));
		// Long.MAX_VALUE and Long.MAX_VALUE-1 both become 2^63 as doubles, so getting 1 shows they
		// are compared as longs.
		assertEquals(1, Variant.compare(Long.MAX_VALUE, Long.MAX_VALUE - 1, true));
		// 0.10 and 0.1 compare equal, so the scale of a BigDecimal does not matter.
		assertEquals(0, Variant.compare(new BigDecimal("0.10"), 0.1, true));
		assertEquals(1, Variant.compare("b", "a"));
		Timestamp t1 = Timestamp.valueOf("2024-01-05 09:30:00.1");
		Timestamp t2 = Timestamp.valueOf("2024-01-05 09:30:00.100000001");
		// The timestamps differ only in their nanoseconds, and that is still enough to order them.
		assertEquals(-1, Variant.compare(t1, t2));
		// RadioBox codes of another type still match their value by text.
		assertEquals(0, Variant.compare("1", 1, false));
		try {
			Variant.compare("1", 1);
			fail();
		} catch (RQException e) {
		}

		assertTrue(Variant.isEquals(1, 1.0));
		assertTrue(Variant.isEquals(null, null));
		// isEquals does not compare by text, so "12" and 12 are unequal.
		assertFalse(Variant.isEquals("12", 12));
		assertFalse(Variant.isEquals(1, null));
	}

	@Test
	public void arithmeticKeepsPrecision() {
		assertEquals(2, Variant.add(null, 2));
		// Integer.MAX_VALUE+1 = 2147483648 does not fit an int, so the sum widens to a long. A
		// long overflow widens to BigInteger.
		assertEquals(2147483648L, Variant.add(Integer.MAX_VALUE, 1));
		assertEquals(BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE), Variant.add(Long.MAX_VALUE, 1));
		assertEquals(3.5, Variant.add(1, 2.5));
		// A BigDecimal plus a double stays decimal, giving exactly 1.35 rather than a double sum.
		assertEquals(new BigDecimal("1.35"), Variant.add(new BigDecimal("1.25"), 0.1));
		// Dividing int 3 by int 2 gives 1.5, not 1.
		assertEquals(1.5, Variant.divide(3, 2));
		assertEquals(9, Variant.square(3));
		// 65536*65536 = 4294967296 exceeds the int range, so the square is a long.
		assertEquals(4294967296L, Variant.square(65536));
		assertEquals(7, Variant.longValue(7.9));
	}

	@Test
	public void textForDisplayAndExport() {
		assertEquals("", Variant.toString(null));
		// 1.0E7 is written out as digits, not in exponent form.
		assertEquals("10000000", Variant.toString(1.0E7));
		assertEquals("2024-01-05", Variant.toString(java.sql.Date.valueOf("2024-01-05")));
		// A null format uses the yyyy-MM-dd HH:mm:ss form.
		assertEquals("2024-01-05 09:30:00", Variant.format(Timestamp.valueOf("2024-01-05 09:30:00"), null));
		assertEquals("1,234.50", Variant.format(1234.5, "#,##0.00"));
		assertEquals("2024年01月", Variant.format(java.sql.Date.valueOf("2024-01-05"), "yyyy年MM月"));

		// Export text parses back to the same value; strings that would not are quoted.
		assertEquals("abc", Variant.toExportString("abc"));
		// Unquoted, "12" would read back as a number, so the export quotes it.
		assertEquals("\"12\"", Variant.toExportString("12"));
		assertEquals("\"=a\"", Variant.toExportString("=a"));
		assertEquals("12.5", Variant.toExportString(12.5));
		assertFalse(Variant.canConvertToString(new Object()));
	}

	@Test
	public void matrixFileHelpers() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// -2 and 258 (more than one byte) round-trip. Reading past the end throws EOFException
		// rather than returning a value.
		Variant.writeInt(bos, -2);
		Variant.writeInt(bos, 258);
		ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
		assertEquals(-2, Variant.readInt(in));
		assertEquals(258, Variant.readInt(in));
		try {
			Variant.readInt(in);
			fail();
		} catch (EOFException e) {
		}

		int[] combs = {3, 9, 1, 7};
		// Only indices 0 to 2 are sorted descending, and the 7 at index 3 is left alone, so the
		// end index is exclusive.
		Variant.sortDesc(combs, 0, 3);
		assertArrayEquals(new int[] {9, 3, 1, 7}, combs);

		byte[] digest = {1, 2, 3, 4};
		// Two bytes are compared from offset 1 in each array: {2,3} against {2,3}. A null array
		// gives false.
		assertTrue(Variant.compare(digest, 1, new byte[] {9, 2, 3}, 1, 2));
		assertFalse(Variant.compare(digest, 0, null, 0, 2));
	}
}
