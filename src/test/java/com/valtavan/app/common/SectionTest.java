package com.valtavan.app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Section splits and joins lists the way the SQL, group and combo-table editors build them.
 */
public class SectionTest {
	@Test
	public void splitsOutsideQuotesAndBracketsAndKeepsPositions() {
		// A select list from the SQL dialogs: commas inside calls and quotes stay in one item.
		Section selects = new Section("sum(a, b) as s , 'x,y', *", ',', false, false);
		assertArrayEquals(new String[] {"sum(a, b) as s", "'x,y'", "*"}, selects.toStringArray());
		// The computed columns are merged in without repeats, then "*" is dropped.
		selects.unionSection("c,s2,sum(a, b) as s");
		selects.removeSection("*");
		assertEquals("sum(a, b) as s,'x,y',c,s2", selects.toString());

		// The combo-table editor compares display values by position, so an empty one stays.
		Section disp = new Section("a,,b", ',');
		assertEquals(3, disp.size());
		assertEquals("", disp.get(1));
		assertEquals(0, new Section("").size());

		// Parallel lists (group columns and their functions) keep repeated entries.
		Section cols = new Section(new String[] {"a,b", "a,b"}, true);
		assertEquals(2, cols.size());
		assertEquals(1, new Section(new String[] {"a", "a"}, false).size());
	}
}
