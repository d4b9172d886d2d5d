package com.valtavan.ide.dfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.util.CellSetUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 程序网格：由工程IDE打开.dfx文件，执行，改一格后保存，读回的文件有改过的格子；
 * 改过的网格关闭时问是否保存，答是就存下。
 * 要有图形环境，用xvfb-run运行。
 */
public class SheetDfxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Sheet activation is itself posted with invokeLater; let it run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void programGridOpenedRunAndSaved() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.es", "00090009");
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		PgmCellSet cs = new PgmCellSet(4, 3);
		cs.getCell(1, 1).setExpString("=1+2");
		cs.getCell(1, 2).setExpString("=A1*10");
		cs.getCell(2, 1).setExpString("for 3");
		cs.getCell(2, 2).setExpString("=B1+A2");
		cs.getCell(3, 1).setExpString("=to(1,A1)");
		final String file = new File(tmp.getRoot(), "p.dfx").getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);

		final PRJX prjx = PRJX.main0(new String[] {file});
		try {
			onEdt(new Runnable() {
				public void run() {
					prjx.setVisible(true);
					prjx.startAutoRecent();
				}
			});
			final SheetDfx sheet = (SheetDfx) GVPrjx.appSheet;
			CellSet open = (CellSet) sheet.getCellSet();
			GMPrjx.executeCmd(MenuDfx.iRUN);
			assertEquals(new Integer(30), open.getCell(1, 2).getValue());
			// The loop runs its block three times: B2 ends as B1 plus the last loop value.
			assertEquals(new Integer(33), open.getCell(2, 2).getValue());
			assertEquals(3, ((Sequence) open.getCell(3, 1).getValue()).length());

			onEdt(new Runnable() {
				public void run() {
					JTable grid = (JTable) ((JScrollPane) sheet.getContentPane().getComponent(0)).getViewport().getView();
					grid.setValueAt("=A1*100", 0, 1);
				}
			});
			assertTrue(GVPrjx.tabGlobal.isSheetChanged(sheet));
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
			assertFalse(GVPrjx.tabGlobal.isSheetChanged(sheet));
		} finally {
			prjx.dispose();
		}

		CellSet back = CellSetUtil.readCellSet(file);
		assertEquals("=A1*100", back.getCell(1, 2).getExpString());
		assertEquals("for 3", back.getCell(2, 1).getExpString());
	}

	@Test
	public void changedProgramGridIsSavedWhenClosed() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.es", "00090009");
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		PgmCellSet cs = new PgmCellSet(2, 2);
		cs.getCell(1, 1).setExpString("=1");
		final String file = new File(tmp.getRoot(), "c.dfx").getPath();
		CellSetUtil.writeCellSet(file, cs, CellSetUtil.Mode_Normal);
		final String[] asked = new String[1];
		new MockUp<JOptionPane>() {
			@Mock
			int showConfirmDialog(Component parent, Object message, String title, int optionType) {
				asked[0] = String.valueOf(message);
				return JOptionPane.YES_OPTION;
			}
		};

		final PRJX prjx = PRJX.main0(new String[] {file});
		try {
			onEdt(new Runnable() {
				public void run() {
					prjx.setVisible(true);
					prjx.startAutoRecent();
				}
			});
			final SheetDfx sheet = (SheetDfx) GVPrjx.appSheet;
			onEdt(new Runnable() {
				public void run() {
					JTable grid = (JTable) ((JScrollPane) sheet.getContentPane().getComponent(0)).getViewport().getView();
					grid.setValueAt("=2", 0, 0);
				}
			});
			GMPrjx.executeCmd(GCPrjx.iFILE_CLOSE);
		} finally {
			prjx.dispose();
		}
		assertEquals(file + " has changed. Save it?", asked[0]);
		assertEquals("=2", CellSetUtil.readCellSet(file).getCell(1, 1).getExpString());
	}
}
