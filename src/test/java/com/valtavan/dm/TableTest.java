package com.valtavan.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.server.User;
import com.valtavan.server.UserManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class TableTest {
	private static String seqs(Table t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= t.length(); i++) {
			sb.append(i > 1 ? "," : "").append(t.getRecord(i).getSeq()).append(t.getRecord(i).getFieldValue(0));
		}
		return sb.toString();
	}

	// The role manager keeps its users in a .dex file: each user a Record of a Table built on
	// USER_DS, its roles a Sequence.
	@Test
	public void userFileRoundTrip() throws Exception {
		UserManager um = new UserManager();
		User u = new User("u1");
		u.setPassword("p");
		u.addRole("r1");
		u.addRole("r2");
		um.addUser(u);
		File f = File.createTempFile("user", ".dex");
		f.deleteOnExit();
		um.save(f.getPath());

		UserManager back = new UserManager();
		back.load(f.getPath());
		User got = (User) back.getUsers().get(0);
		assertEquals("u1", got.getUserId());
		assertEquals("p", got.getPassword());
		assertEquals(2, got.getRoles().size());
	}

	// A users file that holds no users is refused, not read as an empty user list.
	@Test(expected = IOException.class)
	public void unreadableUserFileIsRefused() throws Exception {
		File f = File.createTempFile("user", ".dex");
		f.deleteOnExit();
		new UserManager().load(f.getPath());
	}

	// TableCellSet reads its table back with readRecord(new Table()).
	@Test
	public void serializeKeepsStructAndRecords() throws Exception {
		Table t = new Table(new String[] { "id", "name" });
		t.dataStruct().setPrimary(new String[] { "name" });
		t.newLast(new Object[] { 1, "a" });
		t.newLast(new Object[] { 2, "b" });
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeRecord(t);
		Table back = (Table) new ByteArrayInputRecord(out.toByteArray()).readRecord(new Table());
		assertArrayEquals(new String[] { "name" }, back.getPrimary());
		assertEquals("b", back.getRecord(2).getFieldValue("name"));
		assertSame(back, back.getRecord(2).home());
		assertEquals(2, back.findByKey("b", true).getSeq());

		Record r = new Record();
		r.fillRecord(t.getRecord(1).serialize());
		assertEquals("a", r.getAllFieldValues()[1]);
		assertEquals(1, r.getSeq());
	}

	// Positions and seq numbers as CellSetUtil, TableCellSet, ListEngine and TsxEditor use them.
	@Test
	public void insertDeleteComposeRenumber() {
		Table t = new Table(new String[] { "v" });
		t.insert(0, 3);
		for (int i = 1; i <= 3; i++) t.getRecord(i).set(0, "r" + i);
		t.insert(2);
		assertEquals("1r1,2null,3r2,4r3", seqs(t));
		t.delete(2);
		t.insert(5, new Object[] { "x" }, null);
		assertEquals("1r1,2r2,3r3,4null,5x", seqs(t));
		Sequence sel = new Sequence();
		sel.add(t.getRecord(5));
		sel.add(1);
		t.delete(sel);
		t.compose(t.rvs());
		assertEquals("1null,2r3,3r2", seqs(t));
	}

	// PanelEditTable adds and drops fields, TableCellSet renames them; values and keys follow.
	@Test
	public void alterFollowsSourceFields() {
		Table t = new Table(new String[] { "a", "b", "c" });
		t.dataStruct().setPrimary(new String[] { "c" });
		t.newLast(new Object[] { 1, 2, 3 });
		t.alter(new String[] { "a", "c", "d" }, new String[] { "a", "c", null });
		assertArrayEquals(new Object[] { 1, 3, null }, t.getRecord(1).getAllFieldValues());
		t.alter(new String[] { "x", "c", "d" }, new String[] { "a", "c", "d" });
		assertEquals(1, t.getRecord(1).getFieldValue("x"));
		assertArrayEquals(new String[] { "c" }, t.getPrimary());
	}

	// GroupModelConfig keeps its tables in a key/value table.
	@Test
	public void putAndGetByKey() {
		Table kv = new Table(new String[] { "key", "val" });
		kv.put("t", "one", "val", "");
		kv.put("s", "two", "val", "");
		kv.put("t", "three", "val", "");
		assertEquals(2, kv.length());
		assertEquals("three", kv.getByKey("t", "val", false));
		assertNull(kv.getByKey("z", "val", false));
	}

	// ListEngine turns a table into an updatable one; new and deleted records are tracked.
	@Test
	public void upTableTracksInsertAndDelete() {
		Table t = new Table(new String[] { "id" });
		t.newLast(new Object[] { 1 });
		UPTable up = (UPTable) t.create("u");
		up.insert(0, new Object[] { 7 }, null);
		up.insert(0, new Object[] { 8 }, null);
		assertEquals(UPRecord.S_NEW, up.getUPRecord(1).status(null));
		up.delete(1);
		assertEquals(1, up.getDeleteBufferLength());
		assertEquals(-1, ((Record) up.getDeleteBuffer().get(1)).getSeq());
		assertEquals(1, up.getRecord(1).getSeq());
		assertTrue(up.getRecord(1).getFieldValue(0).equals(8));
	}

	// Appending an updatable table moves its records: the source is left empty.
	@Test
	public void upTableAppendMovesRecords() {
		Table t = new Table(new String[] { "id" });
		UPTable up = (UPTable) t.create("u"), src = (UPTable) t.create("u");
		src.insert(0, new Object[] { 5 }, null);
		up.append(src, null);
		assertEquals(1, up.length());
		assertEquals(0, src.length());
	}

	// A record named twice in a delete is deleted once.
	@Test
	public void upTableDeletesRepeatedRecordOnce() {
		Table t = new Table(new String[] { "id" });
		UPTable up = (UPTable) t.create("u");
		up.insert(0, new Object[] { 1 }, null);
		up.insert(0, new Object[] { 2 }, null);
		Sequence seq = new Sequence();
		seq.add(1);
		seq.add(1);
		up.delete(seq);
		assertEquals(1, up.getDeleteBufferLength());
		assertEquals(1, up.length());
		assertEquals(2, up.getRecord(1).getFieldValue(0));
	}
}
