/*
 * Checks that rows and columns in Matrix shift correctly on insert and delete, and that
 * IntArrayList works as a java.util list.
 */
package com.valtavan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class MatrixTest {
	// BaseReport undoes removeRows({3,4,7}) with insertRows({3,3,5}) and puts the saved rows back.
	@Test
	public void insertPointsRestoreDeletedRows() {
		Matrix m = new Matrix(9, 2);
		for (int r = 0; r < 9; r++) m.set(r, 1, "r" + r);
		// Deleting rows 3, 4 and 7 of 9 leaves 6, so r5 moves up to index 3.
		m.deleteRows(new int[] { 3, 4, 7 });
		assertEquals("r5", m.get(3, 1));
		// Insert points refer to the shrunk matrix: r0, r1, r2, r5, r6, r8. Old rows 3 and 4 both
		// go before index 3, and old row 7 goes before r8 at index 5.
		m.insertRows(new int[] { 3, 3, 5 });
		assertEquals(9, m.getRowSize());
		for (int r = 0; r < 9; r++) {
			if (r == 3 || r == 4 || r == 7) assertNull(m.get(r, 1));
			else assertEquals("r" + r, m.get(r, 1));
		}
	}

	@Test
	public void insertAndDeleteColsShift() {
		Matrix m = new Matrix(1, 3);
		m.set(0, 0, "a"); m.set(0, 1, "b"); m.set(0, 2, "c");
		// Two empty columns are inserted before column 1, so b moves from 1 to 3.
		m.insertCols(1, 2);
		assertEquals("b", m.get(0, 3));
		m.addCol();
		// After addCol there are 6 columns. Removing 3 from column 0 drops a and the two empty
		// ones, leaving b, c and the added column.
		m.deleteCols(0, 3);
		assertEquals(3, m.getColSize());
		assertEquals("b", m.get(0, 0));
	}

	// SheetGex copies levels into a Vector; the function dialog removes by position.
	@Test
	public void intListActsAsList() {
		IntArrayList list = new IntArrayList(1);
		list.addAll(new int[] { 5, 7, 9 });
		// remove(1) removes by position, dropping 7 rather than a value of 1.
		list.remove(1);
		Vector v = new Vector();
		// Vector.addAll accepts the list as a collection and receives its ints as boxed values.
		v.addAll(list);
		assertEquals("[5, 9]", v.toString());
		assertEquals(9, list.getInt(1));
	}
}
