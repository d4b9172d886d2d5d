package com.valtavan.ide.common.control;

import static org.junit.Assert.assertEquals;

import com.valtavan.common.Area;

import org.junit.Test;

/**
 * A merged source area is shifted to where a paste lands, as the grid editors do before they
 * check the merge.
 */
public class CellRectTest {
	@Test
	public void mergedAreaMovesToThePasteTarget() {
		CellRect merged = new CellRect(new Area(2, 3, 4, 5));
		assertEquals(3, merged.getRowCount());
		assertEquals(3, merged.getColCount());
		// The source cell C2 is pasted at G10: the area moves by the same offset.
		merged.offset(10 - 2, 7 - 3);
		assertEquals(new Area(10, 7, 12, 9), merged.getArea());
		assertEquals("G10:I12", merged.toString());
		assertEquals(12, merged.getLeftBottomPos().getRow());
		assertEquals(9, merged.getRightTopPos().getCol());

		// A one-cell target grows to the copied block's size.
		CellRect target = new CellRect(5, 1, 1, 1);
		target.setRowCount(merged.getRowCount());
		target.setColCount(2);
		assertEquals(7, target.getEndRow());
		assertEquals(2, target.getEndCol());
	}
}
