package com.valtavan.ide.gex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Level menu: sort, group and filter a calculated grid through the sheet's commands and their
 * dialogs, and undo each as one step.
 */
public class SheetGexLevelTest {
	// Clicks the named buttons of the next modal dialog on the event thread, OK last.
	private static void answer(final String... buttons) {
		new Thread() {
			public void run() {
				try {
					final JDialog dialog = waitForDialog();
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							for (int i = 0; i < buttons.length; i++) button(dialog, buttons[i]).doClick();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	private static AbstractButton button(Object dialog, String name) {
		for (Class c = dialog.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (AbstractButton) f.get(dialog);
			} catch (Exception e) {
				// declared further up
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof JDialog && ws[j].isShowing()) return (JDialog) ws[j];
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no dialog");
	}

	private static int a(CalcCellSet cs, int row) {
		return ((Number) cs.getCell(row, 1).getValue()).intValue();
	}

	// View setup shows level 0 only: the child row hides, undo shows it, redo hides it again.
	@Test
	public void viewLevelRedoesAfterUndo() throws Exception {
		GV.installDirectory = java.nio.file.Files.createTempDirectory("gexview").toString();
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		SheetGex sheet = new SheetGex("view.gex", new CalcCellSet(3, 1));
		CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
		cs.addChild(1);
		sheet.gexEditor.executeCmd(sheet.gexEditor.getViewLevelCmd(0));
		assertFalse(cs.getRowCell(2).isVisible());
		assertTrue(sheet.gexEditor.undo());
		assertTrue(cs.getRowCell(2).isVisible());
		assertTrue(sheet.gexEditor.redo());
		assertFalse(cs.getRowCell(2).isVisible());
	}

	@Test
	public void sortGroupAndFilterUndoAsOneStep() throws Exception {
		GV.installDirectory = java.nio.file.Files.createTempDirectory("gexlevel").toString();
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		SheetGex sheet = new SheetGex("level.gex", new CalcCellSet(5, 2));
		CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
		SheetGexTest.setExp(sheet, new Area(1, 1, 1, 1), "=2");
		SheetGexTest.setExp(sheet, new Area(2, 1, 2, 1), "=1");
		SheetGexTest.setExp(sheet, new Area(3, 1, 3, 1), "=2");
		SheetGexTest.setExp(sheet, new Area(4, 1, 4, 1), "=1");

		// Level > Sort by column A ascending; rows 1 to 4 hold data, row 5 stays last.
		answer("jBAdd", "jBOK");
		sheet.executeCmd((short) 6311);
		assertEquals(1, a(cs, 1));
		assertEquals(1, a(cs, 2));
		assertEquals(2, a(cs, 3));
		assertEquals(2, a(cs, 4));
		assertEquals(4, cs.getRowCell(2).getSourceRow());
		assertNull(cs.getCell(5, 1).getExpString());
		sheet.executeCmd((short) 6101);
		assertEquals(2, a(cs, 1));
		assertEquals(1, a(cs, 2));

		// Level > Group by equal values of all columns, sorted first: a head row over each group.
		answer("jBAll", "jBOK");
		sheet.executeCmd((short) 6315);
		assertEquals(7, cs.getRowCount());
		assertEquals(0, cs.getRowLevel(1));
		assertEquals(1, a(cs, 1));
		assertEquals(1, cs.getRowLevel(2));
		assertEquals(1, a(cs, 3));
		assertEquals(0, cs.getRowLevel(4));
		assertEquals(2, a(cs, 4));
		assertEquals(2, a(cs, 6));
		assertEquals(0, cs.getRowLevel(7));
		sheet.executeCmd((short) 6101);
		assertEquals(5, cs.getRowCount());
		assertEquals(2, a(cs, 1));
		assertEquals(0, cs.getRowLevel(3));

		// Level > Filter > Keep rows by position, first row only; the rows after it hide.
		answer("jBOK");
		sheet.executeCmd((short) 6323);
		assertTrue(cs.getRowCell(1).isVisible());
		assertFalse(cs.getRowCell(2).isVisible());
		assertFalse(cs.getRowCell(4).isVisible());
		assertTrue(cs.getRowCell(5).isVisible());
		sheet.executeCmd((short) 6101);
		assertTrue(cs.getRowCell(4).isVisible());
		sheet.close();
	}
}
