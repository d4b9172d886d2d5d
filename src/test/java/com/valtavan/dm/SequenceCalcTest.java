/*
 * Exercises sorting, grouping, selection and level information on Sequence and Table, using a
 * four-record table whose keys repeat and one of whose values is null.
 */
package com.valtavan.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;

import org.junit.Test;

public class SequenceCalcTest {
	private static Sequence of(Object... values) {
		Sequence seq = new Sequence();
		for (Object v : values) seq.add(v);
		return seq;
	}

	/**
	 * Rows in order: b 2, a 1, b null, a 3; the tests rely on these positions.
	 */
	private static Table table() {
		Table t = new Table(new String[] { "k", "v" });
		t.newLast(new Object[] { "b", 2 });
		t.newLast(new Object[] { "a", 1 });
		t.newLast(new Object[] { "b", null });
		t.newLast(new Object[] { "a", 3 });
		return t;
	}

	// ListEngine sorts its base sequence in place (o), then restores the table order by #0.
	@Test
	public void sortOrder() {
		Context ctx = new Context();
		// Null sorts first when ascending and last under option z.
		assertEquals(",1,2,3", of(3, null, 1, 2).sort(null).toString());
		assertEquals("3,2,1,", of(3, null, 1, 2).sort("z").toString());
		Table t = table();
		// k ascending then v descending gives a 3 (position 4), a 1 (2), b 2 (1), b null (3); #0
		// yields each record's original position.
		Sequence byKey = t.sort(new Expression[] { new Expression("k"), new Expression("v") }, new int[] { 1, -1 }, null, ctx);
		assertEquals("4,2,1,3", byKey.calc(new Expression("#0"), ctx).toString());
		assertEquals("2,4,1,3", t.psort(new Expression("k"), null, ctx).toString()); // equal keys keep their order
		t.sort(new Expression("v"), "o", ctx);
		assertEquals(",1,2,3", t.fieldValues("v").toString());
		// Sorting in place with o renumbers the records: #0 now yields 1 to 4 in the new order.
		assertEquals("1,2,3,4", t.calc(new Expression("#0"), ctx).toString());
		// Sorting by -#0 reverses the current order.
		t.sort(new Expression("-#0"), "o", ctx);
		assertEquals("3,2,1,", t.fieldValues("v").toString());
	}

	// GroupUtils takes one record per group (1) as a dimension; DataSheet rows group by a field.
	@Test
	public void groupKeepsFirstAppearanceOrder() {
		Context ctx = new Context();
		Expression[] byKey = { new Expression("k") };
		Sequence groups = table().group(byKey, null, ctx);
		assertEquals(2, groups.length());
		// Groups follow first appearance, so group 1 is key b with values 2 and null.
		assertEquals("2,", ((Sequence) groups.get(1)).fieldValues("v").toString());
		Sequence firsts = table().group(byKey, "1", ctx);
		assertEquals("b,a", firsts.fieldValues("k").toString());
		assertEquals(3, of(1, 1.0, 2, 1).group(new Expression[] { new Expression("~") }, "o", ctx).length());
	}

	@Test
	public void selectAndLocate() {
		Context ctx = new Context();
		Table t = table();
		assertEquals("2,1,3", ((Sequence) t.select(new Expression("v>0"), null, ctx)).fieldValues("v").toString());
		// Option 1z returns the matching record itself, the last a at position 4 rather than the
		// one at 2.
		assertSame(t.get(4), t.select(new Expression("k==\"a\""), "1z", ctx));
		// With option 1 and no match the result is null.
		assertNull(t.select(new Expression("v>5"), "1", ctx));
		assertEquals("2,4", t.pselect(new Expression[] { new Expression("k") }, new Object[] { "a" }, null, ctx).toString());
		assertEquals(3, t.pfind(new Expression("v"), null, false, ctx));
		try {
			t.select(new Expression("v"), null, ctx);
		} catch (RQException e) {
			return;
		}
		throw new AssertionError("a non-boolean condition must fail");
	}

	// GroupUtils and the olap dimensions set level fields on a grouped table and walk it by plevel.
	@Test
	public void levelInfo() {
		Table t = table(); // k: b a b a
		t.sort(new Expression("k"), "o", new Context());
		t.setLevelInfo(new String[] { "k", "v" }, "1");
		// After the sort k runs a, a, b, b; plevel gives the first position of each run.
		assertEquals("1,3", t.plevel("k").toString());
		assertEquals(2, t.seq(4, "k"));
		assertEquals(2, t.ord(4, "k"));
		assertEquals(3, t.plevel("k", new Object[] { 4 }));
		try {
			// The unsorted order b, a, b, a scatters each k value, so setLevelInfo throws.
			table().setLevelInfo(new String[] { "k" }, "1");
		} catch (RQException e) {
			return;
		}
		throw new AssertionError("scattered level values must fail the check");
	}
}
