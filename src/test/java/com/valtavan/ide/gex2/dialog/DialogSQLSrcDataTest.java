package com.valtavan.ide.gex2.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.SheetGex;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Tool > Load from database: the table is chosen in the SQL dialog and the query's result is
 * written into the sheet from A1, the field names first. Needs a display (xvfb-run).
 */
public class DialogSQLSrcDataTest {
	@Test(timeout = 60000)
	public void loadsTheChosenTableIntoTheSheet() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		GV.installDirectory = java.nio.file.Files.createTempDirectory("gexdb").toString();
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DataSource ds = PRJXTest.h2("demo", "jdbc:h2:mem:gexLoad;DB_CLOSE_DELAY=-1");
		Statement st = ((Connection) ds.getDBSession().getSession()).createStatement();
		st.execute("create table SALES(REGION varchar(20), AMOUNT int)");
		st.execute("insert into SALES values('North', 120), ('South', 80)");

		SheetGex sheet = new SheetGex("db.gex", new CalcCellSet(2, 1));
		// The dialog is modal: it is driven from the event thread while executeCmd waits for it.
		new Thread() {
			public void run() {
				try {
					final DialogSQLSrcData dlg = waitForDialog();
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							dlg.jListExFL.setSelectedIndex(dlg.jListExFL.data.indexOf("SALES"));
							dlg.jButtonFR_actionPerformed(null);
							dlg.jBOK_actionPerformed(null);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
		sheet.executeCmd((short) 6413);

		CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
		assertEquals(3, cs.getRowCount());
		assertEquals(2, cs.getColCount());
		assertEquals("\"REGION\"", cs.getCell(1, 1).getExpString());
		assertEquals("\"AMOUNT\"", cs.getCell(1, 2).getExpString());
		assertEquals("North", cs.getCell(2, 1).getValue());
		assertEquals(80, ((Number) cs.getCell(3, 2).getValue()).intValue());
		// The written cells are one undo step, the rows and column added for them another.
		sheet.gexEditor.undo();
		assertNull(cs.getCell(2, 1).getExpString());
		sheet.gexEditor.undo();
		assertEquals(2, cs.getRowCount());
		assertEquals(1, cs.getColCount());
		sheet.close();
		ds.close();
	}

	private static DialogSQLSrcData waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof DialogSQLSrcData && ws[j].isShowing()) return (DialogSQLSrcData) ws[j];
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no SQL dialog");
	}
}
