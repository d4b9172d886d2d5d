/*
 * Drives the grouping window through static globals (GV, GVPMT) that every step reads and
 * replaces. The UI test runs each step on the event thread through onEdt and reads the sheet again
 * through shown() between steps, so each assertion sees what the step before it left. The steps
 * must run in order: groupAnalyze opens the PROMPT frame, the group-define command opens the
 * dialog, and the dialog edits regroup the sheet. Then a double click expands a group, the sheet
 * is saved, closed and reopened, and finally the frame exits.
 */
package com.valtavan.ide.prompt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prompt.GMPMT;
import com.valtavan.ide.prompt.GVPMT;
import com.valtavan.ide.prompt.JTabbedAddOns4PMT;
import com.valtavan.ide.prompt.MenuGroup;
import com.valtavan.ide.prompt.PROMPT;
import com.valtavan.ide.prompt.SheetGroup;
import com.valtavan.olap.model.CellSetEx;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Test;

/**
 * 分组分析：从工程IDE的值表分组(GMPrjx.groupAnalyze)打开分组窗口，在分组定义对话框中按字段分组、求和，
 * 展开一组，另存为分组文件后再打开。
 * 要有图形环境，用xvfb-run运行
 */
public class PromptGroupTest {
	/**
	 * invokeAndWait blocks until the runnable has finished on the event thread, so the lines after
	 * it see the finished UI state; anything thrown inside comes back as an
	 * InvocationTargetException.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Looked up again on every call because GVPMT.appSheet is replaced when the file is reopened;
	 * a non-group sheet gives a ClassCastException.
	 */
	private static CellSetEx shown() {
		return ((SheetGroup) GVPMT.appSheet).getEditor().getComponent().dm;
	}

	// The source data offered for a group are the sequences of the global parameters, and only
	// they when no space is loaded.
	@Test
	public void sourceDataListsGlobalSequences() {
		// Sets the globals that getPSeries runs against; a data source model already present is
		// kept.
		if (GV.dsModel == null) GV.dsModel = new DataSourceListModel();
		GVPMT.tabAddons = new JTabbedAddOns4PMT();
		// The previous global context is restored in finally, so later tests get it back even when
		// an assertion fails.
		Context saved = GVPMT.globalCtx;
		GVPMT.globalCtx = new Context();
		try {
			Sequence regions = new Sequence();
			regions.add("east");
			GVPMT.globalCtx.setParamValue("regions", regions);
			// series[0] holds the parameter names and series[1] their values in the same order;
			// the == check shows the value is the very Sequence that was set.
			Vector[] series = GMPMT.getPSeries();
			assertEquals("[regions]", series[0].toString());
			assertTrue(series[1].get(0) == regions);
		} finally {
			GVPMT.globalCtx = saved;
		}
	}

	@Test
	public void groupAnalyzeThenDefineGroups() throws Throwable {
		// On a headless JVM the test is skipped, not failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Points the user configuration at a file in a new temporary directory for this run.
		ConfigFile.setFileName(new File(Files.createTempDirectory("pmt").toFile(), "userconfig.xml").getPath());
		// Three records, two of them in "east": the grand total of amount is 1+2+3 = 6, which the
		// "|6|" check looks for.
		final Table t = new Table(new String[] {"area", "amount"});
		t.newLast(new Object[] {"east", new Integer(1)});
		t.newLast(new Object[] {"west", new Integer(2)});
		t.newLast(new Object[] {"east", new Integer(3)});
		onEdt(new Runnable() {
			public void run() {
				// Afterwards GV.appFrame is the PROMPT frame and GVPMT.appSheet the group sheet it
				// shows.
				GMPrjx.groupAnalyze(t, null, new Context());
			}
		});
		assertTrue(GV.appFrame instanceof PROMPT);
		// ungrouped, the sheet lists the records
		assertEquals(3, shown().getRowCount());
		// Columns are 1-based, so with area first, column 2 is amount.
		assertEquals("amount", shown().getColCell(2).getCategoryName());

		onEdt(new Runnable() {
			public void run() {
				try {
					// executeCmd throws a checked Exception that Runnable.run cannot declare, so
					// it is wrapped and invokeAndWait reports it.
					GVPMT.appSheet.executeCmd(MenuGroup.iGROUP_DEFINE);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Every window is scanned and the last visible DialogGroupDefine wins; if none is open, d
		// stays null and the next step fails with a NullPointerException.
		DialogGroupDefine dlg = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof DialogGroupDefine && w.isVisible()) dlg = (DialogGroupDefine) w;
		}
		final DialogGroupDefine d = dlg;
		onEdt(new Runnable() {
			public void run() {
				d.m_table.setRowSelectionInterval(0, 0);
				d.jBAdd.doClick();
				// "amount" is now the only field row; tick its sum
				d.m_table.setValueAt(Boolean.TRUE, 0, d.COL_SUM);
			}
		});
		CellSetEx cs = shown();
		StringBuffer texts = new StringBuffer();
		// Rows and columns are 1-based; each display text is followed by '|', so "|6|" matches a
		// whole cell of 6 and not, say, 16.
		for (int r = 1; r <= cs.getRowCount(); r++) {
			for (int c = 1; c <= cs.getColCount(); c++) {
				texts.append(cs.getCubeCell(r, c).getDispText()).append('|');
			}
		}
		assertTrue(texts.toString(), texts.indexOf("east") >= 0 && texts.indexOf("总计") >= 0);
		assertTrue(texts.toString(), texts.indexOf("|6|") >= 0);
		// a double click on a group cell lists its records under it
		final int rows = cs.getRowCount();
		onEdt(new Runnable() {
			public void run() {
				((SheetGroup) GVPMT.appSheet).doubleClicked(1, 1);
			}
		});
		assertEquals(rows + 2, shown().getRowCount());

		// saved as a group file and opened again, the sheet keeps its groups and expansion
		final File paj = new File(Files.createTempDirectory("pmt").toFile(), "g.paj");
		// From here on GM.dialogSelectFile returns paj without showing a chooser, so saveAs writes
		// to the temporary file.
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String dir, String title, String name) {
				return paj;
			}
		};
		// The frame is kept because the sheet is closed before the file is opened again.
		final PROMPT frame = (PROMPT) GV.appFrame;
		onEdt(new Runnable() {
			public void run() {
				// saveAs and closeSheet return true on success; openSheetFile then makes the
				// reopened sheet GVPMT.appSheet, titled with the file path.
				assertTrue(((SheetGroup) GVPMT.appSheet).saveAs());
				assertTrue(frame.closeSheet(GVPMT.appSheet));
				frame.openSheetFile(paj.getPath());
			}
		});
		assertEquals(paj.getPath(), ((SheetGroup) GVPMT.appSheet).getTitle());
		assertEquals(rows + 2, shown().getRowCount());
		onEdt(new Runnable() {
			public void run() {
				// Like every other UI step, exit runs on the event thread.
				frame.exit();
			}
		});
	}
}
