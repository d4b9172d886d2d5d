package com.valtavan.ide.gex2;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.ToolBarPropertyBase;
import com.valtavan.ide.prjx.dialog.DialogNewCellSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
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

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void enterPutsTheTypedTextIntoTheCell() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.es", "00090009");
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		final PRJX prjx = PRJX.main0(new String[0]);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					prjx.setVisible(true);
				}
			});
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					Dialog dlg = inv.getInvokedInstance();
					if (dlg instanceof DialogNewCellSet) {
						button(dlg, "Grid sheet").setSelected(true);
						button(dlg, "OK").doClick();
					}
				}
			};
			// File > New, grid sheet; it becomes the active sheet on the event thread.
			GMPrjx.executeCmd((short) 5);
			flush();
			final SheetGex sheet = (SheetGex) GVPrjx.appSheet;
			CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					sheet.gexControl.setActiveCell(new CellLocation(3, 1));
					sheet.gexControl.setSelectedArea(new Area(3, 1, 3, 1));
					sheet.gexControl.fireRegionSelect(false);
				}
			});
			// Selecting may activate the sheet again, which gives it a new property bar.
			flush();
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
			assertEquals("=100-1", cs.getCell(3, 1).getExpString());
			assertEquals(99, ((Number) cs.getCell(3, 1).getValue()).intValue());
		} finally {
			prjx.dispose();
		}
	}
}
