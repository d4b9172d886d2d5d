package com.valtavan.ide.gex2.print;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.AtomicCell;
import com.valtavan.ide.gex2.SheetGex;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * File > Print preview: the sheet is split into pages at the page break set on a row, and the
 * preview shows each page's cells. Needs a display (xvfb-run).
 */
public class PrintFrameCalcTest {
	// A first column wider than the page is printed on one page, with no empty page before it.
	@Test
	public void firstColumnWiderThanThePageMakesOnePage() throws Exception {
		CalcCellSet cs = new CalcCellSet(1, 1);
		cs.getColCell(1).setWidth(5000);
		PageBuilderCalc pb = new PageBuilderCalc(cs, null, null);
		pb.createPages();
		assertEquals(1, pb.getXPageCount());
		assertEquals(1, pb.getPageCount());
	}

	@Test(timeout = 60000)
	public void previewStartsANewPageAfterTheBreakRow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		GV.installDirectory = java.nio.file.Files.createTempDirectory("gexprint").toString();
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		SheetGex sheet = new SheetGex("print.gex", new CalcCellSet(5, 2));
		GVPrjx.appSheet = sheet; // as activating the sheet's frame does
		sheet.gexControl.setSelectedArea(new Area(4, 1, 4, 1));
		sheet.gexControl.fireRegionSelect(false);
		sheet.gexEditor.setProperty((byte) 1, AtomicCell.CELL_EXP, "\"second\"");
		// Format > Page break on the whole row 3.
		sheet.gexControl.setSelectedArea(new Area(3, 1, 3, 2));
		sheet.gexControl.addSelectedRow(new Integer(3));
		sheet.gexControl.fireRegionSelect(false);
		sheet.executeCmd((short) 6227);

		final Object[] seen = new Object[2];
		// The preview is modal: it is read and closed from the event thread while executeCmd waits.
		new Thread() {
			public void run() {
				try {
					final PrintFrameCalc frame = waitForPreview();
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							PageBuilderCalc pb = frame.getPageBuilderCalc();
							seen[0] = new Integer(pb.getPageCount());
							seen[1] = pb.getPage(1).getCell(1, 1).getValue();
							frame.closeButton.doClick();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
		sheet.executeCmd((short) 6043);

		assertEquals(new Integer(2), seen[0]);
		assertEquals("second", seen[1]);
		sheet.close();
	}

	private static PrintFrameCalc waitForPreview() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof PrintFrameCalc && ws[j].isShowing()) return (PrintFrameCalc) ws[j];
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no print preview");
	}
}
