/*
 * Checks byte-record round trips. An export config is serialized and refilled, both whole and cut
 * short as an older record. Mixed records, shorts, arrays, nested arrays and values are written by
 * ByteArrayOutputRecord and read back by ByteArrayInputRecord in the same order. The MD5 helper is
 * checked on known text, both whole and fed in pieces.
 */
package com.valtavan.common;

import static org.junit.Assert.*;

import com.valtavan.cellset.ExportConfig;
import com.valtavan.cellset.datamodel.TypeFormat;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

public class ByteArrayRecordTest {
	/**
	 * A non-ASCII user password and a null owner password test that both survive. Hidden-column
	 * export is left at its default, which the first test expects to read true.
	 */
	private static ExportConfig config() {
		ExportConfig c = new ExportConfig();
		c.setPDFUserPassword("用户");
		c.setPDFOwnerPassword(null);
		c.setPDFPrivilege(2052);
		c.setExcelFilePassword("xls");
		c.setExcelHiddenRowExported(false);
		c.setExcelURLExported(false);
		c.setFullyPaged(true);
		return c;
	}

	@Test
	public void exportConfigReadsBackWhatItWrote() throws Exception {
		ExportConfig back = new ExportConfig();
		// A fresh config is filled from the bytes, so every asserted value must come from the
		// record.
		back.fillRecord(config().serialize());
		assertEquals("用户", back.getPDFUserPassword());
		assertNull(back.getPDFOwnerPassword());
		assertEquals(2052, back.getPDFPrivilege());
		assertEquals("xls", back.getExcelFilePassword());
		assertTrue(back.getExcelHiddenColExported());
		assertFalse(back.getExcelHiddenRowExported());
		assertFalse(back.getExcelURLExported());
		assertTrue(back.getFullyPaged());
	}

	@Test
	public void exportConfigOlderRecordWithoutTailKeepsFlags() throws Exception {
		byte[] buf = config().serialize();
		// The two trailing booleans are one byte each; an older record ends before them and the
		// new config keeps its defaults for both.
		ExportConfig back = new ExportConfig();
		back.fillRecord(Arrays.copyOf(buf, buf.length - 2));
		assertTrue(back.getExcelURLExported());
		assertFalse(back.getFullyPaged());
		assertFalse(back.getExcelHiddenRowExported());
	}

	@Test
	public void recordsAndObjectsReadBackEqual() throws Exception {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeRecord(new TypeFormat((byte)8, "yyyy-MM-dd"));
		// A null record is read back as null at the matching readRecord, which keeps the later
		// reads in step.
		out.writeRecord(null);
		out.writeShort((short)-3);
		// Each value is read back in the exact order it was written, with the same true flag.
		out.writeObject(new int[] {3, 1, 2}, true);
		out.writeObject(new String[][] {{"a", null}, null}, true);
		// Timestamp.equals compares nanoseconds, so all nine fraction digits must survive the
		// round trip.
		Timestamp t = Timestamp.valueOf("2024-02-29 13:45:10.123456789");
		// BigDecimal.equals also compares scale, so 12.50 must come back with scale 2 and not as
		// 12.5.
		out.writeObject(new Object[] {t, new BigDecimal("12.50"), null, new TypeFormat((byte)6, "#,##0")}, true);
		out.writeStrings(new String[] {"x", null});

		ByteArrayInputRecord in = new ByteArrayInputRecord(out.toByteArray());
		TypeFormat tf = (TypeFormat)in.readRecord(new TypeFormat());
		assertEquals(8, tf.getType());
		assertEquals("yyyy-MM-dd", tf.getFormat());
		assertNull(in.readRecord(new TypeFormat()));
		assertEquals(-3, in.readShort());
		assertArrayEquals(new int[] {3, 1, 2}, (int[])in.readObject(true));
		String[][] names = (String[][])in.readObject(true);
		assertArrayEquals(new String[][] {{"a", null}, null}, names);
		Object[] vals = (Object[])in.readObject(true);
		assertEquals(t, vals[0]);
		assertEquals(new BigDecimal("12.50"), vals[1]);
		assertNull(vals[2]);
		assertEquals("#,##0", ((TypeFormat)vals[3]).getFormat());
		assertArrayEquals(new String[] {"x", null}, in.readStrings());
		// No bytes may be left over once every written value has been read.
		assertEquals(0, in.available());
	}

	@Test
	public void md5OfKnownText() {
		byte[] abc = {'a', 'b', 'c'};
		// This is the published MD5 digest of abc.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(MD5.get(abc)));

		// Fed piece by piece, as BaseReport.getHash feeds cell expressions.
		MD5 md5 = new MD5();
		md5.md5Init();
		// With a length of 2 only a and b are taken and the trailing x is ignored, so the two
		// updates together hash abc.
		md5.md5Update(new byte[] {'a', 'b', 'x'}, 2);
		md5.md5Update(new byte[] {'c'}, 1);
		assertArrayEquals(MD5.get(abc), md5.md5Final());
	}

	private static String hex(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		// For a Byte argument, %02x prints the unsigned value, so -1 prints as ff and never as a
		// longer sign-extended form.
		for (byte b : bs) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
