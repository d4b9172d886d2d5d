/*
 * Starts the project IDE on .dfx program grids in a temp folder and drives it by command ids
 * through GMPrjx.executeCmd. Each test writes a PgmCellSet with CellSetUtil, opens it with
 * PRJXTest.start and disposes the frame in finally so that the next test gets a new one. Grid
 * edits go through JTable.setValueAt on the event thread via PRJXTest.onEdt, with 0-based row and
 * column. The cell set's getCell is 1-based, so grid (0,1) is cell (1,2), B1. JMockit mocks answer
 * the save prompt and fill the argument dialog.
 */
package com.valtavan.ide.dfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.dm.Param;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogArgument;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.util.CellSetUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 程序网格：由工程IDE打开.dfx文件，执行，改一格后保存，读回的文件有改过的格子；
 * 改过的网格关闭时问是否保存，答是就存下；参数对话框中填的值按常数读；全部关闭后没有活动的网格。
 * 要有图形环境，用xvfb-run运行。
 */
public class SheetDfxTest {
	/**
	 * Each test gets its own folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void programGridOpenedRunAndSaved() throws Throwable {
		PgmCellSet cs = new PgmCellSet(4, 3);
		cs.getCell(1, 1).setExpString("=1+2");
		// B1 is A1*10 = 3*10 = 30.
		cs.getCell(1, 2).setExpString("=A1*10");
		cs.getCell(2, 1).setExpString("for 3");
		cs.getCell(2, 2).setExpString("=B1+A2");
		// to(1,A1) is to(1,3), a sequence of three members.
		cs.getCell(3, 1).setExpString("=to(1,A1)");
		final String file = new File(tmp.getRoot(), "p.dfx").getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);

		final PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			PRJXTest.show(prjx);
			final SheetDfx sheet = (SheetDfx) GVPrjx.appSheet;
			CellSet open = (CellSet) sheet.getCellSet();
			// The assertions read results right after the call, so they rely on the run having
			// finished when executeCmd returns.
			GMPrjx.executeCmd(MenuDfx.iRUN);
			assertEquals(new Integer(30), open.getCell(1, 2).getValue());
			// The loop runs its block three times: B2 ends as B1 plus the last loop value.
			assertEquals(new Integer(33), open.getCell(2, 2).getValue());
			assertEquals(3, ((Sequence) open.getCell(3, 1).getValue()).length());

			PRJXTest.onEdt(new Runnable() {
				public void run() {
					// The grid is the view of the scroll pane that is the content pane's first
					// component; (0,1) is B1.
					JTable grid = (JTable) ((JScrollPane) sheet.getContentPane().getComponent(0)).getViewport().getView();
					grid.setValueAt("=A1*100", 0, 1);
				}
			});
			// The edit marks the sheet changed, and saving clears the mark.
			assertTrue(GVPrjx.tabGlobal.isSheetChanged(sheet));
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
			assertFalse(GVPrjx.tabGlobal.isSheetChanged(sheet));
		} finally {
			prjx.dispose();
		}

		CellSet back = CellSetUtil.readCellSet(file);
		// The file is read after dispose, so it shows what the save wrote.
		assertEquals("=A1*100", back.getCell(1, 2).getExpString());
		assertEquals("for 3", back.getCell(2, 1).getExpString());
	}

	@Test
	public void changedProgramGridIsSavedWhenClosed() throws Throwable {
		PgmCellSet cs = new PgmCellSet(2, 2);
		cs.getCell(1, 1).setExpString("=1");
		final String file = new File(tmp.getRoot(), "c.dfx").getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);
		final String[] asked = new String[1];
		// Records the prompt text and answers yes, so closing the changed sheet saves it.
		new MockUp<JOptionPane>() {
			@Mock
			int showConfirmDialog(Component parent, Object message, String title, int optionType) {
				asked[0] = String.valueOf(message);
				return JOptionPane.YES_OPTION;
			}
		};

		final PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			PRJXTest.show(prjx);
			final SheetDfx sheet = (SheetDfx) GVPrjx.appSheet;
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					JTable grid = (JTable) ((JScrollPane) sheet.getContentPane().getComponent(0)).getViewport().getView();
					// Grid (0,0) is A1, changed from =1 to =2.
					grid.setValueAt("=2", 0, 0);
				}
			});
			GMPrjx.executeCmd(GCPrjx.iFILE_CLOSE);
		} finally {
			prjx.dispose();
		}
		assertEquals(file + " has changed. Save it?", asked[0]);
		// The close saved the edit before the frame was disposed.
		assertEquals("=2", CellSetUtil.readCellSet(file).getCell(1, 1).getExpString());
	}

	private static String dfx(File dir, String name, String exp) throws Exception {
		PgmCellSet cs = new PgmCellSet(2, 2);
		cs.getCell(1, 1).setExpString(exp);
		String file = new File(dir, name).getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);
		return file;
	}

	@Test
	public void typedArgumentsAreReadAsConstants() throws Throwable {
		final String file = dfx(tmp.getRoot(), "a.dfx", "=local*2");
		// The rows the user types into the next argument dialog: name and value as the editor gives them.
		final String[][][] typed = new String[1][][];
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				Dialog dlg = inv.getInvokedInstance();
				// Dialogs other than the argument dialog just return without showing.
				if (!(dlg instanceof DialogArgument)) return;
				for (String[] row : typed[0]) {
					// Each row gets the name in column 1, the kind Param.ARG in column 2 and the
					// value text in column 3; the other columns are null.
					PRJXTest.find(dlg, JTableEx.class, null).addRow(new Object[] {null, row[0], new Byte(Param.ARG), row[1], null});
				}
				((JDialog) dlg).getRootPane().getDefaultButton().doClick();
			}
		};
		final PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			PRJXTest.show(prjx);
			CellSet cs = (CellSet) GVPrjx.appSheet.getCellSet();
			// A2 uses base and rate, which come only from the project params.
			cs.getCell(2, 1).setExpString("=base+rate");
			typed[0] = new String[][] {{"base", "100"}, {"rate", "1"}};
			// The project param dialog takes base=100 and rate=1; the grid's own dialog then takes
			// local=21.
			GMPrjx.executeCmd(GCPrjx.iPROJECT_PARAM);
			typed[0] = new String[][] {{"local", "21"}};
			GMPrjx.executeCmd(MenuDfx.iPARAM);
			GMPrjx.executeCmd(MenuDfx.iRUN);
			// 42 = 21*2 and 101 = 100+1, so each typed value was read as a number, not as text.
			assertEquals(new Integer(42), cs.getCell(1, 1).getValue());
			assertEquals(new Integer(101), cs.getCell(2, 1).getValue());
		} finally {
			prjx.dispose();
		}
	}

	@Test
	public void closeAllLeavesNoSheetActive() throws Throwable {
		final String second = dfx(tmp.getRoot(), "b.dfx", "=2");
		final PRJX prjx = PRJXTest.start(tmp.getRoot(), dfx(tmp.getRoot(), "a.dfx", "=1"));
		try {
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					prjx.setVisible(true);
					prjx.startAutoRecent();
					// The second file is opened on the event thread, so two sheets are open before
					// close all.
					GVPrjx.tabGlobal.open(second);
				}
			});
			PRJXTest.menu(GCPrjx.iFILE_CLOSE_ALL);
			// After close all there is no active sheet, and the menu is no longer the grid's.
			assertNull(GVPrjx.appSheet);
			assertFalse(GV.appMenu instanceof MenuDfx);
		} finally {
			prjx.dispose();
		}
	}

	@Test
	public void deleteRowRemovesOnlyTheSelectedRows() throws Throwable {
		PgmCellSet cs = new PgmCellSet(4, 1);
		// Cells A1 to A4 hold =1 to =4.
		for (int r = 1; r <= 4; r++) cs.getCell(r, 1).setExpString("=" + r);
		String file = new File(tmp.getRoot(), "d.dfx").getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);
		final PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			PRJXTest.show(prjx);
			final SheetDfx sheet = (SheetDfx) GVPrjx.appSheet;
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					JTable grid = (JTable) ((JScrollPane) sheet.getContentPane().getComponent(0)).getViewport().getView();
					grid.changeSelection(0, 0, false, false);
					// With toggle true and extend false, row 2 is added to the selection instead
					// of extending it to a range, so rows 0 and 2 are selected.
					grid.changeSelection(2, 0, true, false);
				}
			});
			GMPrjx.executeCmd(MenuDfx.iDELETE_ROW);
			CellSet open = (CellSet) sheet.getCellSet();
			// Deleting the first and third rows leaves =2 and =4.
			assertEquals(2, open.getRowCount());
			assertEquals("=2", open.getCell(1, 1).getExpString());
			assertEquals("=4", open.getCell(2, 1).getExpString());
		} finally {
			prjx.dispose();
		}
	}
}
