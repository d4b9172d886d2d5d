package com.valtavan.dm.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.Area;
import com.valtavan.dm.Table;
import com.valtavan.ide.olap.dm.control.ContentPanel;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.GroupModelConfig;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Test;

/**
 * The print preview of an analysis (SheetGroup/SheetCube print: GMPMT/GMOLAP.dialogPrint). A
 * result taller than a page is split into pages that repeat its header. Needs a display (xvfb-run).
 */
public class PrintFrameTest {
	// A group analysis of 60 areas, printed as the group sheet prints it.
	@Test
	public void groupAnalysisIsPreviewedPageByPage() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Table t = new Table(new String[] { "area", "city", "amount" });
		for (int i = 10; i < 70; i++) t.newLast(new Object[] { "a" + i, "c" + i, (double) i });
		GroupModelConfig c = new GroupModelConfig(t);
		c.setGroupColumns(new String[] { "area" });
		c.setColumnsOrder(new String[] { "city", "amount" });
		c.setCalcFunctions(new String[] { "SUM" }, new String[] { "amount" });
		PrintFrame f = new PrintFrame(new PageBuilder(c), (JFrame) null);
		try {
			PageBuilder pb = f.getPageBuilder();
			assertTrue(pb.getPageCount() > 1);
			CellSetEx first = pb.getPage(0), second = pb.getPage(1);
			// each page starts with the column names, then goes on where the last one stopped
			assertEquals("area", second.getCubeCell(1, 1).getValue());
			assertEquals("amount", second.getCubeCell(1, 4).getValue());
			assertEquals("a" + (10 + first.getRowCount() - 1), second.getCubeCell(2, 1).getValue());

			assertTrue(f.goToNextPage());
			PrintPage shown = (PrintPage) ((JPanel) f.getReportPane().getViewport().getView()).getComponent(0);
			// the grid is centred on the page (the preview's default alignment)
			ContentPanel grid = (ContentPanel) shown.pagesPanel.getComponent(0);
			assertTrue(grid.getX() > 0);
			assertEquals((shown.pagesPanel.getWidth() - grid.getPreferredSize().width) / 2, grid.getX());
			// what the printer gets: the page with the grid drawn on it
			f.pack();
			BufferedImage img = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			assertEquals(Printable.PAGE_EXISTS, shown.print(g, pb.getPageFormat(), 1));
			g.dispose();
			int dark = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if ((img.getRGB(x, y) & 0xff) < 128) dark++;
			assertTrue(dark > 100);
		} finally {
			f.dispose();
		}
	}

	// A cube grid: its merged corner gives the header rows and columns each page repeats.
	@Test
	public void cubeGridRepeatsItsHeaderRows() throws Throwable {
		CellSetEx cs = new CellSetEx(60, 2);
		cs.getCubeCell(1, 1).setMergedArea(new Area(1, 1, 1, 1));
		cs.getCubeCell(1, 1).setValue("city");
		cs.getCubeCell(1, 2).setValue("amount");
		for (int r = 2; r <= 60; r++) cs.getCubeCell(r, 1).setValue("c" + r);
		PageBuilder pb = new PageBuilder(cs, null, 1);
		assertEquals(2, pb.getPageCount());
		int body = pb.getPage(0).getRowCount() - 1;
		CellSetEx second = pb.getPage(1);
		assertEquals("city", second.getCubeCell(1, 1).getValue());
		assertEquals("c" + (body + 2), second.getCubeCell(2, 1).getValue());
		assertEquals(60 - body, second.getRowCount());
	}
}
