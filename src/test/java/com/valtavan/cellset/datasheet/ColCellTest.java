/*
 * Checks that a column cell's width, visible and page-break expressions are trimmed, removed when
 * blank, kept separate in a deep clone and carried through writeExternal and readExternal.
 */
package com.valtavan.cellset.datasheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ColCellTest {
	// Expressions live in the cell's ByteMap: blank removes the key, clones and stored copies
	// keep their own map.
	@Test
	public void expressionMapIsClonedAndStored() throws Exception {
		ColCell cell = new ColCell(3);
		// The spaces around the text are trimmed, as the later reads of A1*2 show.
		cell.setWidthExp(" A1*2 ");
		cell.setVisibleExp("B1>0");
		cell.setBreakPageExp("x");
		// An all-space value clears the earlier x, so only two expressions remain for the size
		// check at the end.
		cell.setBreakPageExp("  ");
		assertNull(cell.getBreakPageExp());

		ColCell clone = (ColCell)cell.deepClone();
		// Changing the clone must leave the original's width at A1*2.
		clone.setWidthExp("9");
		assertEquals("A1*2", cell.getWidthExp());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		cell.writeExternal(out);
		out.close();
		// An empty cell from the no-argument constructor is filled by readExternal from the
		// written bytes.
		ColCell read = new ColCell();
		read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("A1*2", read.getWidthExp());
		assertEquals("B1>0", read.getVisibleExp());
		assertEquals(2, read.getPropExpMap().size());
	}
}
