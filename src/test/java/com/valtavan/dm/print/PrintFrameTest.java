package com.valtavan.dm.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.Area;
import com.valtavan.ide.olap.dm.control.ContentPanel;
import com.valtavan.olap.model.CellSetEx;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Test;

/**
 * The print preview of an analysis grid (GMOLAP/GMPMT.dialogPrint): a grid taller than one page
 * is split into pages that repeat its header row, and the preview pages through them. Needs a
 * display (xvfb-run).
 */
public class PrintFrameTest {
	@Test
	public void longGridIsPreviewedOnPagesWithTheHeaderRepeated() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		CellSetEx cs = new CellSetEx(60, 2);
		// the corner of an analysis grid is merged over its header rows and columns
		cs.getCubeCell(1, 1).setMergedArea(new Area(1, 1, 1, 1));
		cs.getCubeCell(1, 1).setValue("city");
		cs.getCubeCell(1, 2).setValue("amount");
		for (int r = 2; r <= 60; r++) {
			cs.getCubeCell(r, 1).setValue("c" + r);
			cs.getCubeCell(r, 2).setValue(new Integer(r * 10));
		}
		PrintFrame f = new PrintFrame(new PageBuilder(cs, null, 1), (JFrame) null);
		try {
			PageBuilder pb = f.getPageBuilder();
			assertEquals(2, pb.getPageCount());
			CellSetEx second = pb.getPage(1);
			assertEquals("city", second.getCubeCell(1, 1).getValue());
			int body = pb.getPage(0).getRowCount() - 1;
			assertEquals("c" + (body + 2), second.getCubeCell(2, 1).getValue());
			assertEquals(60 - body, second.getRowCount());

			assertTrue(f.goToNextPage());
			assertFalse(f.goToNextPage());
			PrintPage shown = (PrintPage) ((JPanel) f.getReportPane().getViewport().getView()).getComponent(0);
			// the grid is centred on the page (the preview's default alignment)
			ContentPanel grid = (ContentPanel) shown.pagesPanel.getComponent(0);
			assertEquals((shown.pagesPanel.getWidth() - grid.getPreferredSize().width) / 2, grid.getX());
			assertTrue(grid.getX() > 0);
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
}
