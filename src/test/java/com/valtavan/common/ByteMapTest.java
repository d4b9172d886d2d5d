package com.valtavan.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteMapTest {
	// CellProperty purges before storing: the last value added for a key wins, nulls go.
	@Test
	public void purgeKeepsLastValuePerKey() {
		ByteMap map = new ByteMap((short)1);
		map.add((byte)1, "a");
		map.add((byte)2, null);
		map.add((byte)1, "b");
		map.add((byte)3, "c");
		assertEquals("b", map.get((byte)1));
		map.purgeDupKeys();
		map.purgeNullValues();
		assertEquals(2, map.size());
		assertEquals("b", map.getValue(0));
		assertEquals(3, map.getKey(1));
		map.put((byte)3, null);
		assertEquals(1, map.size());
	}

	// CellProperty stores its expression map with writeRecord and reads it back with readRecord.
	@Test
	public void recordRoundTrip() throws Exception {
		ByteMap map = new ByteMap();
		map.put((byte)7, "A1+1");
		map.put((byte)-2, Integer.valueOf(3));
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeRecord(map);
		out.writeRecord(null);
		ByteArrayInputRecord in = new ByteArrayInputRecord(out.toByteArray());
		ByteMap read = (ByteMap)in.readRecord(new ByteMap());
		assertEquals("A1+1", read.get((byte)7));
		assertEquals(3, read.get((byte)-2));
		assertEquals(null, in.readRecord(new ByteMap()));
	}
}
