/*
 * Starts the project IDE on a .tsx file through PRJXTest.start and acts on it through GMPrjx
 * commands or the TsxEditor. Each test then checks the TableCellSet in GVPrjx.appSheet. The first
 * test also reads the saved file back through JTableFile.readCellSet once the IDE is disposed.
 * Each IDE is disposed in finally, even when an assertion fails.
 */
package com.valtavan.ide.tsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.dm.Table;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.ide.prjx.base.JTableFile;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.tsx.control.CellSetParser;
import com.valtavan.ide.tsx.control.TsxEditor;
import com.valtavan.ide.tsx.dialog.DialogSrcDB;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 表网格：打开.tsx文件，在数据源对话框中给出内存H2库上的SQL并马上取数，保存后读回的表网格有取到的行
 * 和数据源表达式。要有图形环境，用xvfb-run运行；对话框的show不阻塞，由测试填写后按确定。
 */
public class SheetTsxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tableCellsetRetrievedFromH2AndSaved() throws Throwable {
		// Opening needs a file, so it gets a serialized TableCellSet of one empty row in col1.
		final String file = new File(tmp.getRoot(), "emp.tsx").getPath();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		Table empty = new Table(new String[] {"col1"});
		empty.newLast();
		out.writeObject(new TableCellSet(empty));
		out.close();

		// The IDE is started before the "demo" H2 source; DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive after its connections close.
		final PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			Connection con = (Connection) PRJXTest.h2("demo", "jdbc:h2:mem:tsxtest;DB_CLOSE_DELAY=-1").getDBSession().getSession();
			// Only Ann (3000) and Cid (4100) pass salary > 2600, so two rows come back, with Cid
			// second and name in column 2.
			con.createStatement().execute("create table emp(id int, name varchar(20), salary int)");
			con.createStatement().execute("insert into emp values(1,'Ann',3000),(2,'Bob',2500),(3,'Cid',4100)");

			PRJXTest.show(prjx);
			// Covers every dialog: others return without showing. For DialogSrcDB, the SQL goes in
			// the first text area, the first check box is ticked and OK is clicked.
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					Dialog dlg = inv.getInvokedInstance();
					if (!(dlg instanceof DialogSrcDB)) return;
					PRJXTest.find(dlg, JTextArea.class, null).setText("select * from emp where salary > 2600");
					PRJXTest.find(dlg, JCheckBox.class, null).setSelected(true);
					PRJXTest.find(dlg, AbstractButton.class, "OK").doClick();
				}
			};
			// The source expression command opens DialogSrcDB, whose show is handled by the mock
			// above.
			GMPrjx.executeCmd(GCTsx.iSRC_EXP);
			TableCellSet tcs = (TableCellSet) GVPrjx.appSheet.getCellSet();
			assertEquals(2, tcs.getRowCount());
			// H2 gives the column names in upper case; column 3 is salary.
			assertEquals("SALARY", tcs.getColName(3));
			// Saved before dispose, so the file holds the retrieved rows and the SQL.
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
		} finally {
			prjx.dispose();
		}

		// Read from disk after the IDE is closed.
		TableCellSet back = (TableCellSet) JTableFile.readCellSet(file);
		assertEquals(2, back.getRowCount());
		assertEquals("Cid", back.getCell(2, 2).getValue());
		assertEquals("select * from emp where salary > 2600", back.getCalcExp());
		// A cell set read back has its row and column cells again, as the sheet needs to draw it.
		assertTrue(new CellSetParser(back).isRowVisible(2));
	}

	// Deleting a column that is not the last leaves each later column with its own values.
	@Test
	public void removeColKeepsLaterValues() {
		// One row 1, 2, 3; removing column 2 (b) moves c to position 2, still holding 3.
		Table t = new Table(new String[] {"a", "b", "c"});
		t.newLast(new Object[] {1, 2, 3});
		TableCellSet tcs = new TableCellSet(t);
		tcs.removeCol(2);
		assertEquals("c", tcs.getColName(2));
		assertEquals(3, tcs.getCell(1, 2).getValue());
	}

	// A cut whose paste ends at the last row and column leaves the hidden source row and column as they were.
	@Test
	public void cutKeepsHiddenSourceCells() throws Throwable {
		final String file = new File(tmp.getRoot(), "cut.tsx").getPath();
		Table t = new Table(new String[] {"a", "b", "c"});
		// Cells read row-index then letter: row 1 is 0a 0b 0c, row 2 is 1a 1b 1c, and row 3 is 2a
		// 2b 2c.
		for (int i = 0; i < 3; i++) t.newLast(new Object[] {i + "a", i + "b", i + "c"});
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(new TableCellSet(t));
		out.close();

		PRJX prjx = PRJXTest.start(tmp.getRoot(), file);
		try {
			PRJXTest.show(prjx);
			final TsxEditor ed = ((SheetTsx) GVPrjx.appSheet).tsxEditor;
			final TableCellSet tcs = (TableCellSet) GVPrjx.appSheet.getCellSet();
			PRJXTest.onEdt(new Runnable() {
				public void run() {
					((RowCell) tcs.getRowCell(2)).setVisible((byte) 1);
					((ColCell) tcs.getColCell(2)).setVisible((byte) 1);
					// A one-rectangle selection starting at row 1, column 1 is cut, then the
					// selection is moved to row 3, column 1 for the paste.
					ed.selectedRects = new Vector();
					ed.selectedRects.add(new CellRect(1, 1, 2, 3));
					ed.cut();
					ed.selectedRects.set(0, new CellRect(3, 1, 1, 1));
					ed.paste();
				}
			});
			// The cut empties (1,1), and 0c from row 1, column 3 lands at (3,3). 0b and 1a stay
			// put in the hidden column 2 and row 2.
			assertNull(tcs.getCell(1, 1).getValue());
			assertEquals("0c", tcs.getCell(3, 3).getValue());
			assertEquals("0b", tcs.getCell(1, 2).getValue());
			assertEquals("1a", tcs.getCell(2, 1).getValue());
		} finally {
			prjx.dispose();
		}
	}
}
