package com.valtavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Table;

import org.junit.Test;

public class XMLUtilTest {
	// A directory table written as XML reads back with the same values: strings without the
	// quotes that keep "12" a string, numbers and nulls as they were.
	@Test
	public void tableWrittenAsXmlReadsBack() {
		Context ctx = new Context();
		Table t = new Table(new String[] {"id", "name"});
		t.newLast(new Object[] {1, "a<b"});
		t.newLast(new Object[] {2, "12"});
		t.newLast(new Object[] {3, null});
		Table dir = new Table(new String[] {"name", "value"});
		dir.newLast(new Object[] {"t", t});

		Table back = (Table)XMLUtil.parseSXml(XMLUtil.toSXml("x", dir, null, ctx), ctx).getRecord(1).getFieldValue(1);
		Record r = back.getRecord(1);
		assertEquals(1, r.getFieldValue("id"));
		assertEquals("a<b", r.getFieldValue("name"));
		assertEquals("12", back.getRecord(2).getFieldValue("name"));
		assertNull(back.getRecord(3).getFieldValue("name"));
	}
}
