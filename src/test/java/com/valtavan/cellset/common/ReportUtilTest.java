/*
 * Checks how ReportUtil rewrites cell references in expressions when a cell is copied by an offset
 * or moved to another location.
 */
package com.valtavan.cellset.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.CellLocation;
import org.junit.Test;

public class ReportUtilTest {
	// Copying a cell moves relative references only; strings and member names stay as written.
	@Test
	public void copyMovesRelativeReferences() {
		boolean[] err = new boolean[1];
		// With offsets 2 and 1, A1 becomes B3 and Z9 becomes AA11, since the column passes Z into
		// AA; dollar-fixed parts stay.
		String s = ReportUtil.relativeRegulateString("A1+$A1+A$1+$A$1+'A1'+x.A1+Z9", 2, 1, 100, 100, err);
		assertEquals("B3+$A3+B$1+$A$1+'A1'+x.A1+AA11", s);
		// Moving row 1 up by one leaves the grid, so err[0] is set.
		ReportUtil.relativeRegulateString("A1", -1, 0, 100, 100, err);
		assertTrue(err[0]);
	}

	@Test
	public void renamesOneCell() {
		// Only exact references to B2 change; B20 keeps its text.
		String s = ReportUtil.relativeRegulateString("B2*2+B20+$B$2", new CellLocation(2, 2), new CellLocation(5, 28));
		assertEquals("AB5*2+B20+$AB$5", s);
	}
}
