package com.valtavan.cellset.datacalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Session;
import com.valtavan.util.CellSetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CalcCellSetTest {
	private static CalcCellSet sheet() {
		Context ctx = new Context();
		ctx.setParamValue("p", new Integer(3));
		CalcCellSet cs = new CalcCellSet(3, 2);
		cs.setContext(ctx);
		cs.getCell(1, 1).setExpString("=10");
		cs.getCell(1, 2).setExpString("=p*10");
		return cs;
	}

	// The gex editor's band commands: a band copy shares its design cells, a slave row joins the
	// band, the last copy of a band stays, and every command is undone by its handler.
	@Test
	public void bandCommandsAndUndo() {
		CalcCellSet cs = sheet();
		UndoHandler slave = cs.insertSlaveAfterRow(1);
		assertFalse(((RowCell)cs.getDataCalc().getRowCell(2)).isMasterRow());
		UndoHandler band = cs.insertDataAfterRow(2);
		assertEquals(6, cs.getRowCount());
		assertSame(cs.getCell(1, 2).getSourceCell(), cs.getCell(3, 2).getSourceCell());
		assertSame(cs.getCell(3, 1), cs.getCell(cs.getCell(1, 1).getSourceCell(), cs.getCell(4, 2)));
		assertEquals(30, ((Number)cs.getCell(3, 2).getValue()).intValue());

		cs.removeBand(5);
		assertEquals(6, cs.getRowCount()); // the only copy of row 3's band stays
		band.undo();
		slave.undo();
		assertEquals(3, cs.getRowCount());
		assertEquals(3, cs.getDataCalc().getRowCount());

		UndoHandler child = cs.addChild(1);
		UndoHandler hide = cs.hideSub(0);
		assertFalse(cs.getRowCell(2).isVisible());
		hide.undo();
		UndoHandler level = cs.removeLevel(1);
		assertEquals(0, cs.getRowLevel(1)); // the child is lifted
		level.undo();
		assertEquals("=p*10", cs.getCell(1, 2).getExpString());
		assertEquals(1, cs.getRowLevel(2));
		child.undo();
		assertEquals(3, cs.getRowCount());
	}

	// Columns change in the design and in every copy; a reference to a deleted column is restored
	// by undo.
	@Test
	public void columnCommandsKeepCopiesAligned() {
		CalcCellSet cs = sheet();
		cs.getDataCalc().getNormalCell(2, 2).setExpString("=A2");
		cs.insertDataAfterRow(2);
		UndoHandler remove = cs.removeCol(1, 1);
		assertEquals(1, cs.getColCount());
		assertEquals("#REF!=A2", cs.getCell(3, 1).getSourceCell().getExpString());
		remove.undo();
		assertEquals("=A2", cs.getCell(3, 2).getSourceCell().getExpString());

		UndoHandler peer = cs.insertColInRow(new int[] {1}, 1, 1);
		assertEquals(null, cs.getCell(1, 1).getExpString());
		assertEquals("=10", cs.getCell(1, 2).getExpString());
		assertEquals("=A2", cs.getCell(2, 2).getExpString()); // other rows keep their cells
		peer.undo();
		assertEquals(2, cs.getColCount());
		assertEquals("=10", cs.getCell(1, 1).getExpString());
	}

	// The sheet is saved and read back through CellSetUtil and calculates again after reading.
	@Test
	public void savedAndReadBack() throws Exception {
		CalcCellSet cs = sheet();
		cs.insertDataAfterRow(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CellSetUtil.writeCalcCellSet(out, cs);
		CalcCellSet back = CellSetUtil.readCalcCellSet(new BufferedInputStream(new ByteArrayInputStream(out.toByteArray())));
		back.setContext(cs.getContext());
		assertEquals(4, back.getRowCount());
		assertSame(back.getCell(1, 2).getSourceCell(), back.getCell(2, 2).getSourceCell());
		assertEquals(30, ((Number)back.getCell(2, 2).getValue()).intValue());
	}

	// A formula typed in a copy names the design cell and the copies to step over: each copy reads
	// the nearest copy of the design cell and [n] steps over copies of its design row, also when the
	// sheet is read back with its copies.
	@Test
	public void cellReferencesFollowCopies() throws Exception {
		CalcCellSet cs = sheet();
		cs.insertDataAfterRow(1);
		cs.getCell(3, 1).setExpString("=7");
		cs.getCell(2, 2).setExpString("=A1");
		cs.getCell(3, 2).setExpString("=A3*2");
		assertEquals("=A1[-1]", cs.getCell(1, 2).getSourceCell().getExpString());
		assertEquals("=A2[0]*2", cs.getCell(3, 2).getSourceCell().getExpString());
		// Each copy shows the cells it reads; the first copy has no copy above it to step to.
		assertEquals("=A1", cs.getCell(2, 2).getExpString());
		assertEquals("=A1[-1]", cs.getCell(1, 2).getExpString());
		assertNull(cs.getCell(1, 2).getValue());
		assertEquals(10, ((Number)cs.getCell(2, 2).getValue()).intValue());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CellSetUtil.writeCalcCellSet(out, cs);
		CalcCellSet back = CellSetUtil.readCalcCellSet(new BufferedInputStream(new ByteArrayInputStream(out.toByteArray())));
		back.setContext(cs.getContext());
		assertEquals(14, ((Number)back.getCell(3, 2).getValue()).intValue());
	}

	// A deep clone reads the sheets of its context's session in its formulas.
	@Test
	public void deepCloneCalculatesInItsContext() {
		Context ctx = new Context();
		ctx.setSession(new Session());
		ctx.getSession().addCellSet("other", sheet());
		CalcCellSet cs = new CalcCellSet(1, 1);
		cs.setContext(ctx);
		cs.getCell(1, 1).setExpString("=B1@other+1");
		CalcCellSet clone = (CalcCellSet)cs.deepClone();
		assertEquals(31, ((Number)clone.getCell(1, 1).getValue()).intValue());
	}

	// Two cells that read each other: reading one names the cells of the circle in the error.
	@Test
	public void circularReferenceIsReported() {
		CalcCellSet cs = sheet();
		cs.getCell(2, 1).setExpString("=A3+1");
		cs.getCell(3, 1).setExpString("=A2+1");
		try {
			cs.getCell(2, 1).getValue();
			fail("no error");
		} catch (RQException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Cell A2--A3--A2 is in a circular reference"));
		}
	}
}
