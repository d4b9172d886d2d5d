package com.valtavan.cellset.datasheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.cellset.BaseCell;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;

import org.junit.Test;

public class SheetEngineTest {
	// A master row over a series is copied once per member; each copy's cells see their own
	// member, and the rows below move down.
	@Test
	public void expandsRowsBySeries() {
		DataSheet sheet = new DataSheet(2, 1);
		sheet.getNormalCell(2, 1).setValue("end");
		SheetEngine engine = expandOverAB(sheet);

		assertEquals(3, engine.getRowCount());
		assertEquals("a", engine.getCell(1, 1).getValue());
		assertEquals("b", engine.getCell(2, 1).getValue());
		assertEquals("end", engine.getCell(3, 1).getValue());
	}

	// A font-fitted wrapped cell in a row too low for any text ends at size 1, not below.
	@Test(timeout = 10000)
	public void fitFontStopsAtOne() {
		DataSheet sheet = new DataSheet(1, 1);
		((RowCell) sheet.getRowCell(1)).setHeight(2);
		NormalCell cell = sheet.getNormalCell(1, 1);
		cell.setValue("some words to wrap");
		cell.setTextWrap(true);
		cell.setAdjustSizeMode((byte) 3);
		SheetEngine engine = new SheetEngine(sheet, new Context());
		engine.calculate();
		assertEquals(1, ((ExtNormalCell) engine.getCell(1, 1)).getFontSize());
	}

	// A template position left empty stays empty while the sheet calculates and its row expands.
	@Test
	public void skipsEmptyTemplatePositions() {
		DataSheet sheet = new DataSheet(1, 2) {
			protected BaseCell newCell(int r, int c) {
				return c == 2 ? null : super.newCell(r, c);
			}
		};
		SheetEngine engine = expandOverAB(sheet);

		assertEquals(2, engine.getRowCount());
		assertEquals("b", engine.getCell(2, 1).getValue());
		assertNull(engine.getCell(2, 2));
	}

	// Row 1 of sheet made a master row over the series T of the names a and b, A1 showing each
	// name, and the sheet calculated.
	private static SheetEngine expandOverAB(DataSheet sheet) {
		RowCell row = (RowCell) sheet.getRowCell(1);
		row.setLevel(1);
		row.setType(RowCell.TYPE_GROUPHEADER);
		row.setSeriesNames(new String[] {"r"});
		row.setSeriesExps(new String[] {"T"});
		sheet.getNormalCell(1, 1).setExpString("r.name");

		Table t = new Table(new String[] {"name"});
		t.newLast(new Object[] {"a"});
		t.newLast(new Object[] {"b"});
		Context ctx = new Context();
		ctx.setParamValue("T", t);
		SheetEngine engine = new SheetEngine(sheet, ctx);
		engine.calculate();
		return engine;
	}
}
