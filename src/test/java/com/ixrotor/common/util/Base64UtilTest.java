package com.ixrotor.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilTest {

	@Test
	public void alphabetIsSafeInUrlsAndAcceptsTheStandardForm() {
		// "<root>" is "PHJvb3Q+" in the standard alphabet; value 62 is written "_"
		assertEquals("PHJvb3Q_", Base64Util.Base64Encode("<root>"));
		assertEquals("<root>", Base64Util.Base64Decode("PHJvb3Q_"));
		assertEquals("<root>", Base64Util.Base64Decode("PHJvb3Q+"));
		// value 63 ("/") is written "-", no "=" padding; both forms decode
		assertEquals("Pz8-", Base64Util.Base64Encode("???"));
		assertEquals("???", Base64Util.Base64Decode("Pz8/"));
		assertEquals("5oql6KGoPw", Base64Util.Base64Encode("报表?"));
		assertEquals("报表?", Base64Util.Base64Decode("5oql6KGoPw=="));
	}
}
