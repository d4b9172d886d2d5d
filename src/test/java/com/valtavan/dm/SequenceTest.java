/*
 * Checks Sequence round trips (Java serialization inside a RoleFile, serialize with fillRecord,
 * and the text form) plus its position rules for insert, delete, intersection, inversion and
 * lookup.
 */
package com.valtavan.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtavan.server.RoleFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class SequenceTest {
	private static Sequence of(Object... values) {
		Sequence seq = new Sequence();
		for (Object v : values) seq.add(v);
		return seq;
	}

	private static String text(Sequence seq) {
		StringBuilder sb = new StringBuilder();
		// Null elements print as null, as StringBuilder.append does.
		for (int i = 1; i <= seq.length(); i++) sb.append(i > 1 ? "," : "").append(seq.get(i));
		return sb.toString();
	}

	// RoleFile writes its sequences as objects; the grouping tree that DataList hands to
	// setRootLevelNodes must come back with its ranges, subs and parents.
	@Test
	public void levelNodesSurviveRoleFile() throws Exception {
		Sequence seq = new Sequence(1, 5);
		// a covers positions 1 to 3 and b 4 to 5; a then gets two subnodes, 1 to 1 and 2 to 3.
		LevelNode a = new LevelNode(null, 1, 1, 3), b = new LevelNode(null, 2, 4, 5);
		a.setSubs(new LevelNode[] { new LevelNode(a, 1, 1, 1), new LevelNode(a, 2, 2, 3) });
		seq.setRootLevelNodes(new LevelNode[] { a, b });
		RoleFile rf = new RoleFile();
		rf.put("roles", seq);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(rf);
		oos.close();
		RoleFile back = (RoleFile) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();

		Sequence got = back.get("roles");
		assertEquals("1,2,3,4,5", text(got));
		LevelNode[] roots = got.getRootLevelNodes();
		assertEquals(2, roots.length);
		assertEquals(4, roots[1].getStart());
		assertNull(roots[1].getSubs());
		LevelNode sub = roots[0].getSubs()[1];
		assertEquals(2, sub.getStart());
		assertEquals(3, sub.getEnd());
		// The parent link comes back as the very root object, not a separate copy.
		assertSame(roots[0], sub.getParent());
	}

	// DimensionDefine stores its position sequences with serialize and reads them with fillRecord.
	@Test
	public void serializeRoundTrip() throws Exception {
		Sequence seq = of(3, null, "x", of(1, 2));
		Sequence back = new Sequence();
		back.fillRecord(seq.serialize());
		assertEquals(4, back.length());
		// count skips the null element that length includes.
		assertEquals(3, back.count());
		assertEquals("x", back.get(3));
		assertEquals("1,2", text((Sequence) back.get(4)));
	}

	@Test
	public void insertDeleteAndSetPositions() {
		Sequence seq = of("a", "b", "c");
		seq.insert(0, "d"); // 0 appends
		seq.insert(1, "z");
		assertEquals("z,a,b,c,d", text(seq));
		seq.delete(of(5, 1)); // positions, in any order
		assertEquals("a,b,c", text(seq));
		// Given values rather than positions, delete removes the matching elements.
		seq.delete(of("c", "a"));
		assertEquals("b", text(seq));
		// CubeUtils.levelPos fills an empty sequence by set, padding with nulls.
		Sequence padded = new Sequence();
		padded.set(3, 7);
		assertEquals("null,null,7", text(padded));
		// A start above the end counts down.
		assertEquals("5,4,3", text(new Sequence(5, 3)));
	}

	// The olap model builds slices and dimension maps from these.
	@Test
	public void positionRules() {
		assertEquals("3,5", text(of(2, 3, 5).isect(of(3, 4, 5), true)));
		// Here duplicates in 1,1,2 collapse, giving 1,2.
		assertEquals("1,2", text(of(1, 1, 2).isect(of(2, 1), false)));
		// inv(4) places each position at its value: 2 sits at position 1 and 4 at position 2, so
		// slot 2 holds 1, slot 4 holds 2 and the rest are null.
		assertEquals("null,1,null,2", text(of(2, 4).inv(4)));
		assertEquals(3, of(1, 4, 6, 9).pos(6, "b"));
		// Option a returns every matching position as a sequence; a missing value returns null.
		assertEquals("1,3", text((Sequence) of(7, 1, 7).pos(7, "a")));
		assertNull(of(1, 2).pos(5, null));
		// sum and max skip the null: 2 + 7.5 = 9.5.
		assertEquals(9.5, of(2, null, 7.5).sum());
		assertEquals(7.5, of(2, null, 7.5).max());
		assertArrayEquals(new int[] { 2, 4 }, of(2, 4).toIntArray());
	}

	// CommandInfo reads plot(65536,[...]) back with toSeries; ChartColor writes its props with toString.
	@Test
	public void textFormRoundTrip() {
		Sequence s = Sequence.toSeries("65536,[1,[2,x]],\"a,b\"", ",", null);
		assertEquals(3, s.length());
		assertEquals(65536, s.get(1));
		assertEquals("a,b", s.get(3));
		// Brackets and quotes shield inner commas, so three elements come back: the number 65536,
		// a nested sequence and the string a,b.
		assertEquals("1,[2,x]", s.get(2).toString());
		// Option d writes strings back with their quotes.
		assertEquals("65536,[1,[2,\"x\"]],\"a,b\"", s.toString(",", "d"));
		// A separator may be several characters long.
		assertEquals("1|2", Sequence.toSeries("1||2", "||", null).toString("|", null));
	}
}
