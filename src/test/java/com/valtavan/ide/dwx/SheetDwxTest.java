/*
 * Tests the data-list sheet inside the project IDE. The first test starts PRJX in a temporary
 * folder with an in-memory H2 data source. It answers each dialog as it appears, fills the series
 * and SQL dialogs, and has the file chooser return the target file. It then saves and reads the
 * list back through JTableFile. The second test builds a SheetDwx directly, selects a cell of a
 * group row and runs a command whose column chooser is answered with DEPT.
 */
package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.Area;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogSelectColumns;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.base.SeriesConfigMap;
import com.valtavan.ide.dwx.dialog.DialogSeriesConfig;
import com.valtavan.ide.dwx.dialog.DialogSeriesSQL;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.ide.prjx.base.JTabbedGlobal;
import com.valtavan.ide.prjx.base.JTableFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.Connection;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 数据清单：在工程IDE中新建，源序表为内存H2库上的SQL，另存为文件后读回。
 * 要有图形环境，用xvfb-run运行；对话框的show不阻塞，由测试填写后按确定。
 */
public class SheetDwxTest {
	/**
	 * Each test gets a directory of its own that is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// File > New > Data list: the SQL of the series dialog gives the list a detail row with one
	// column per field; File > Save asks for a name and writes the list, which reads back.
	@Test
	public void newListFromSqlSavedAndReadBack() throws Throwable {
		// The file is final so that the anonymous GM replacement below can return it.
		final File file = new File(tmp.getRoot(), "emp.dwx");
		final PRJX prjx = PRJXTest.start(tmp.getRoot());
		try {
			// With DB_CLOSE_DELAY=-1, H2 keeps the in-memory database while the JVM lives, so the
			// emp table made here is still there when the series dialogs query it.
			DataSource ds = PRJXTest.h2("demo", "jdbc:h2:mem:dwxnew;DB_CLOSE_DELAY=-1");
			GV.dsActive = ds;
			Connection con = (Connection) ds.getDBSession().getSession();
			con.createStatement().execute("create table emp(id int, name varchar(20))");
			PRJXTest.show(prjx);
			// Every Dialog.show runs this body instead. The dialog is filled and its OK button
			// clicked, so show returns with the dialog answered.
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					Dialog dlg = inv.getInvokedInstance();
					PRJXTest.answerKind(dlg, "Data list");
					if (dlg instanceof DialogSeriesConfig) {
						// The series-type combo box is searched among the siblings of the first
						// JComboBoxEx in the dialog. The one whose codes include TYPE_SQL has that
						// code selected.
						Container p = PRJXTest.find(dlg, JComboBoxEx.class, null).getParent();
						for (Component c : p.getComponents()) {
							if (c instanceof JComboBoxEx && ((JComboBoxEx) c).codeData.contains(Byte.valueOf(SeriesConfigMap.TYPE_SQL))) {
								((JComboBoxEx) c).x_setSelectedCodeItem(Byte.valueOf(SeriesConfigMap.TYPE_SQL));
							}
						}
						// The configure button is clicked while this dialog is still open, so the
						// SQL dialog is answered by the other branch before OK closes this one.
						PRJXTest.find(dlg, AbstractButton.class, "配置(E)").doClick();
						PRJXTest.find(dlg, AbstractButton.class, "确定(O)").doClick();
					} else if (dlg instanceof DialogSeriesSQL) {
						JTabbedPane tabs = PRJXTest.find(dlg, JTabbedPane.class, null);
						// The SQL is typed into the text pane on the tab titled 语法.
						Container syntax = (Container) tabs.getComponentAt(tabs.indexOfTab("语法"));
						PRJXTest.find(syntax, JTextPane.class, null).setText("select id, name from emp");
						PRJXTest.find(dlg, AbstractButton.class, "确定(O)").doClick();
					}
				}
			};
			// The file chooser always returns the temporary emp.dwx, so File > Save writes there.
			new MockUp<GM>() {
				@Mock
				File dialogSelectFile(String exts, String dir, String title, String defaultName) {
					return file;
				}
			};
			DataList dl = (DataList) PRJXTest.newSheet().getCellSet();
			// There is one column per field of "select id, name from emp", so the list has 2
			// columns.
			assertEquals(2, dl.getColCount());
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
		} finally {
			// Disposing in finally closes the IDE even when an assertion fails.
			prjx.dispose();
		}

		DataList back = (DataList) JTableFile.readCellSet(file.getPath());
		// The expressions read back in upper case because H2 reports unquoted column names in
		// upper case, while the SQL writes id, name.
		assertEquals("ID", back.getCell(2, 1).getExpString());
		assertEquals("NAME", back.getCell(2, 2).getExpString());
		assertEquals(1, back.getRowCell(2).getLevel());
		assertEquals("select id, name from emp", ((SQLSeriesConfig) back.getSeriesConfig()).getSQL());
	}

	// Properties > Group fields with a cell of the group row selected: the fields chosen are set
	// on that row.
	@Test
	public void groupFieldsFromACellOfTheRow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DataList dl = new DataList(3, 2);
		((RowCell) dl.getRowCell(2)).setLevel(1);
		((RowCell) dl.getRowCell(3)).setLevel(2);
		SheetDwx sheet = new SheetDwx("group.dwx", dl);
		// The sheet's own editor becomes the global editor before the selection is made and the
		// command is run.
		GVDwx.dwxEditor = sheet.dwxEditor;
		sheet.dwxControl.setSelectedArea(new Area(2, 1, 2, 1));
		// Firing the region select passes the selected cell (2, 1) on. Row 2 is the level-1 row,
		// not row 3 at level 2.
		sheet.dwxControl.fireRegionSelect(false);
		// The field list comes back as DEPT and NAME, so the column chooser has fields without any
		// series or database.
		new MockUp<GMDwx>() {
			@Mock
			String[] getSeriesConfigFields(ISeriesConfig seriesConfig, Context ctx) {
				return new String[] {"DEPT", "NAME"};
			}
		};
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				DialogSelectColumns dlg = inv.getInvokedInstance();
				// Only DEPT is chosen, so the row must hold exactly that one field afterwards.
				dlg.setColumns(new String[] {"DEPT"});
				PRJXTest.find(dlg, AbstractButton.class, IdeCommonMessage.get().getMessage("button.ok")).doClick();
			}
		};
		sheet.executeCmd((short) 8213);
		assertEquals("DEPT", ((RowCell) dl.getRowCell(2)).getGroupFields());
		sheet.dispose();
	}
}
