package com.valtavan.ide.gex2;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The property bar of a grid sheet in the project IDE: text typed into its editing window goes
 * into the selected cell on Enter. Needs a display (xvfb-run).
 */
public class ToolBarPropertyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void enterPutsTheTypedTextIntoTheCell() throws Throwable {
		final PRJX prjx = PRJXTest.start(tmp.getRoot());
		try {
			PRJXTest.show(prjx);
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					PRJXTest.answerKind(inv.<Dialog>getInvokedInstance(), "Grid sheet");
				}
			};
			// File > New, grid sheet.
			final SheetGex sheet = (SheetGex) PRJXTest.newSheet();
			final CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
			// Selecting may activate the sheet again, which gives it a new property bar.
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					sheet.gexControl.setActiveCell(new CellLocation(3, 1));
					sheet.gexControl.setSelectedArea(new Area(3, 1, 3, 1));
					sheet.gexControl.fireRegionSelect(false);
				}
			});
			Field f = ToolBarPropertyBase.class.getDeclaredField("textEditor");
			f.setAccessible(true);
			final JTextArea ta = (JTextArea) f.get(GVPrjx.toolBarProperty);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ta.setText("=100-1");
				}
			});
			// The bar hands the text to the cell editor after a 200 ms pause.
			Thread.sleep(600);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					KeyEvent enter = new KeyEvent(ta, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
					for (KeyListener l : ta.getKeyListeners()) l.keyPressed(enter);
				}
			});
			// read on the event thread, which also calculates the cell to paint it
			final Object[] cell = new Object[2];
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					cell[0] = cs.getCell(3, 1).getExpString();
					cell[1] = cs.getCell(3, 1).getValue();
				}
			});
			assertEquals("=100-1", cell[0]);
			assertEquals(99, ((Number) cell[1]).intValue());
		} finally {
			prjx.dispose();
		}
	}
}
