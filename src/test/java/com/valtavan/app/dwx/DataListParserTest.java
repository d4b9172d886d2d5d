package com.valtavan.app.dwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.util.CellSetUtil;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataListParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A list saved as .dwx and read back shows its merge, hidden column, font and texts through the
	// parser: expressions in design, formatted values otherwise.
	@Test
	public void designSavedAndReadBack() throws Exception {
		DataList dl = new DataList(3, 3);
		NormalCell title = (NormalCell) dl.getCell(1, 1);
		title.setColMergedCount(2);
		title.setValue("Title");
		NormalCell name = (NormalCell) dl.getCell(2, 1);
		name.setExpString("name");
		name.setBold(true);
		NormalCell amount = (NormalCell) dl.getCell(3, 2);
		amount.setValue(new Double(1234.5));
		amount.setFormat("#,##0.00");
		((ColCell) dl.getColCell(3)).setVisible(false);
		File f = tmp.newFile("list.dwx");
		CellSetUtil.writeDataList(f.getPath(), dl);
		DataList back = CellSetUtil.readDataList(f.getPath());

		DataListParser design = new DataListParser(back, true);
		Area merged = design.getMergedArea(1, 1);
		assertEquals(new Area(1, 1, 1, 2), merged);
		assertNull(design.getMergedArea(1, 2));
		ArrayList areas = new ArrayList();
		areas.add(merged);
		assertTrue(design.inMergedArea(1, 2, areas));
		assertFalse(design.inMergedArea(1, 1, areas));
		assertEquals(design.getColWidth(1) + design.getColWidth(2), design.getMergedWidth(1, 1, false, 1));
		assertFalse(design.isColVisible(3));
		assertEquals(0, design.getColWidth(3));
		assertEquals("name", design.getDispValue(2, 1));
		assertEquals(Font.BOLD, design.getFont(2, 1).getStyle());

		DataListParser run = new DataListParser(back);
		assertEquals("1,234.50", run.getDispValue(3, 2));
		assertEquals("Title", run.getDispValue(1, 1));
	}
}
