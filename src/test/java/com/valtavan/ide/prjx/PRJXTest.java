package com.valtavan.ide.prjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.cellset.series.DictSeriesConfig;
import com.valtavan.common.DBConfig;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.base.JTableFile;
import com.valtavan.ide.prjx.dialog.DialogNewCellSet;
import com.valtavan.ide.prjx.dialog.DialogNewProject;
import com.valtavan.util.CellSetUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 工程IDE启动时的检查：JVM参数user.es不是中文或英文的代码时不启动；新建的网格取选项中的行列数；记下的值表格大小不挡住它的行，窄的值表格上面的按钮都露出来，
 * 重启后文件页和值表格回到记下的宽度；新建的工程写出工程文件，列出存入工程的文件，再新建时不给出已打开工程的名字；另存为写不出时新网格仍是新的；
 * 全部关闭后没有活动的网格。其他工程IDE的测试也用这里的启动、等待事件线程、回答新建对话框、找组件和H2数据源的辅助方法。
 * PRJX装载时要取屏幕大小，所以要有图形环境，用xvfb-run运行
 */
public class PRJXTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Thrown instead of ending the JVM. */
	private static class Exit extends RuntimeException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/**
	 * Starts the project IDE as its main does, in English, with the user configuration dir/userconfig.xml;
	 * the files open once it is shown. Without a display the test is skipped.
	 */
	public static PRJX start(File dir, String... files) throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.es", "00090009");
		ConfigFile.setFileName(new File(dir, "userconfig.xml").getPath());
		return PRJX.main0(files);
	}

	/** Starts the IDE on a user configuration with the kept window sizes and the options a last session left. */
	private PRJX startWith(String windows, String options) throws Throwable {
		Files.write(new File(tmp.getRoot(), "userconfig.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><REPORT><WINDOW>"
				+ windows + "</WINDOW>" + options + "</REPORT>").getBytes("UTF-8"));
		return start(tmp.getRoot());
	}

	/** Shows the frame and opens the files given at the start, as main does. */
	public static void show(final PRJX prjx) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				prjx.setVisible(true);
				prjx.startAutoRecent();
			}
		});
	}

	/** Lets what is posted to the event thread run: a sheet's activation is posted. */
	public static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Runs r on the event thread, then what it posted there. */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		flush();
	}

	/** Runs a command as from the menu, on the event thread, then what it posted there. */
	public static void menu(final short cmd) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				try {
					GMPrjx.executeCmd(cmd);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** File > New; the new sheet is the active one after its posted activation. */
	public static IPrjxSheet newSheet() throws Exception {
		GMPrjx.executeCmd((short) 5);
		flush();
		return GVPrjx.appSheet;
	}

	/** Answers File > New's kind dialog with OK, the choice named kind (null: the program cellset) selected. */
	public static void answerKind(Dialog dlg, String kind) {
		if (!(dlg instanceof DialogNewCellSet)) return;
		if (kind != null) find(dlg, AbstractButton.class, kind).setSelected(true);
		((JDialog) dlg).getRootPane().getDefaultButton().doClick();
	}

	/** The first component of the type under c; a button also by its text, unless text is null. */
	public static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || !(child instanceof AbstractButton) || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** An H2 data source (user sa, no password) added to the IDE's data sources. */
	public static DataSource h2(String name, String url) {
		DBConfig cfg = new DBConfig();
		cfg.setName(name);
		cfg.setDriver("org.h2.Driver");
		cfg.setUrl(url);
		cfg.setUser("sa");
		cfg.setPassword("");
		DataSource ds = new DataSource(cfg);
		GV.dsModel.addElement(ds);
		return ds;
	}

	@Test
	public void wrongUserEsIsRefusedBeforeAnyWindow() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final String[] shown = new String[1];
		new MockUp<JOptionPane>() {
			@Mock
			void showMessageDialog(Component parent, Object message) {
				shown[0] = String.valueOf(message);
			}
		};
		new MockUp<Runtime>() {
			@Mock
			void exit(int status) {
				throw new Exit(status);
			}
		};
		GV.appFrame = null;
		String old = System.getProperty("user.es");
		System.setProperty("user.es", "00020002");
		try {
			PRJX.main0(new String[0]);
			fail("PRJX started with user.es=00020002");
		} catch (Exit e) {
			assertEquals(0, e.status);
		} finally {
			if (old == null) System.clearProperty("user.es");
			else System.setProperty("user.es", old);
		}
		assertEquals("The JVM argument is not valid.", shown[0]);
		assertNull(GV.appFrame);
	}

	@Test
	public void newProgramGridHasTheRowsAndColumnsOfTheOptions() throws Throwable {
		final PRJX prjx = start(tmp.getRoot());
		try {
			show(prjx);
			// As the options dialog leaves them; the kind dialog is answered with OK (program cellset).
			ConfigOptions.iRowCount = new Integer(25);
			ConfigOptions.iColCount = new Integer(4);
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					answerKind(inv.<Dialog>getInvokedInstance(), null);
				}
			};
			CellSet cs = (CellSet) newSheet().getCellSet();
			assertEquals(25, cs.getRowCount());
			assertEquals(4, cs.getColCount());
		} finally {
			prjx.dispose();
		}
	}

	@Test
	public void valueTableShowsAllItsRowsAndButtons() throws Throwable {
		// As the last session left it: the value table had shown one row.
		final PRJX prjx = startWith("<com.valtavan.ide.prjx.base.JTableValue height=\"20\" width=\"300\"/>", "");
		try {
			Table t = new Table(new String[] {"id"});
			for (int i = 1; i <= 5; i++) t.newLast(new Object[] {new Integer(i)});
			GVPrjx.tableValue.setValue(t);
			// The rows are appended by a thread of the value table.
			for (int i = 0; i < 100 && GVPrjx.tableValue.getRowCount() < 5; i++) Thread.sleep(50);
			assertEquals(5, GVPrjx.tableValue.getRowCount());
			assertTrue(GVPrjx.tableValue.getPreferredSize().height >= 5 * GVPrjx.tableValue.getRowHeight());

			// The bar above the table, as narrow as the value table starts: every button shows.
			JComponent bar = GVPrjx.valueBar;
			bar.setSize(330, bar.getPreferredSize().height);
			bar.doLayout();
			for (Component b : bar.getComponents()) assertTrue(b.getY() + b.getHeight() <= bar.getHeight());
		} finally {
			prjx.dispose();
		}
	}

	@Test
	public void newProjectIsWrittenAndListsTheFileSavedIntoIt() throws Throwable {
		final File dir = tmp.newFolder("p");
		final File calc = new File(dir, "calc.dfx");
		// The new project is demo in dir, the new sheet a program cellset, saved as calc.dfx.
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				Dialog dlg = inv.getInvokedInstance();
				if (dlg instanceof DialogNewProject) {
					find(dlg, JTextField.class, null).setText("demo");
					find(dlg, JTextArea.class, null).setText(dir.getPath());
					((JDialog) dlg).getRootPane().getDefaultButton().doClick();
				}
				answerKind(dlg, null);
			}
		};
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String d, String title, String name) {
				return calc;
			}
		};
		final PRJX prjx = start(tmp.getRoot());
		try {
			show(prjx);
			GMPrjx.executeCmd(GCPrjx.iPROJECT_NEW);
			File project = new File(dir, "demo.prjx");
			assertTrue(project.isFile());
			newSheet();
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVEAS);
			GMPrjx.executeCmd(GCPrjx.iFILE_CLOSE);
			GMPrjx.executeCmd(GCPrjx.iPROJECT_CLOSE);
			assertEquals("calc.dfx\n", new String(Files.readAllBytes(project.toPath()), "UTF-8"));
		} finally {
			prjx.dispose();
		}
	}

	// Project > New while the project prjx1 is open offers the name prjx2, so prjx1's file is not written over.
	@Test
	public void newProjectOffersANameOtherThanTheOpenProjects() throws Throwable {
		final String dir = tmp.getRoot().getPath();
		final StringBuffer offered = new StringBuffer();
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				Dialog dlg = inv.getInvokedInstance();
				if (!(dlg instanceof DialogNewProject)) return;
				offered.append(find(dlg, JTextField.class, null).getText()).append(' ');
				find(dlg, JTextArea.class, null).setText(dir);
				((JDialog) dlg).getRootPane().getDefaultButton().doClick();
			}
		};
		final PRJX prjx = start(tmp.getRoot());
		try {
			GMPrjx.executeCmd(GCPrjx.iPROJECT_NEW);
			GMPrjx.executeCmd(GCPrjx.iPROJECT_NEW);
			assertEquals("prjx1 prjx2 ", offered.toString());
		} finally {
			prjx.dispose();
		}
	}

	// File > Save as into a folder that cannot be written: the new sheet stays new, so Save asks for a name again.
	@Test
	public void failedSaveAsLeavesTheNewSheetUnsaved() throws Throwable {
		final File[] answers = {new File(tmp.newFile("file"), "calc.dfx"), null};
		final int[] asked = new int[1];
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				answerKind(inv.<Dialog>getInvokedInstance(), null);
			}
		};
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String d, String title, String name) {
				return answers[asked[0]++];
			}
		};
		final PRJX prjx = start(tmp.getRoot());
		try {
			show(prjx);
			newSheet();
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVEAS);
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
			assertEquals(2, asked[0]);
		} finally {
			prjx.dispose();
		}
	}

	@Test
	public void fileTabAndValueTableComeBackAtTheirKeptWidths() throws Throwable {
		// As "Keep window sizes" left it with the value table empty at exit: its kept height is 0.
		final PRJX prjx = startWith("<com.valtavan.ide.prjx.base.JTabbedGlobal height=\"400\" width=\"150\"/>"
				+ "<com.valtavan.ide.prjx.base.JTableValue height=\"0\" width=\"200\"/>", "<OPTIONS bWindowSize=\"true\"/>");
		try {
			show(prjx);
			assertEquals(200, GVPrjx.tableValue.getWidth());
			assertEquals(150, GVPrjx.tabGlobal.getWidth());
		} finally {
			ConfigOptions.bWindowSize = Boolean.FALSE;
			prjx.dispose();
		}
	}

	// File > Close all with two grid sheets, data lists or table cellsets: the posted activation of
	// the sheet shown after the first close must not make it active again once it is closed.
	@Test
	public void closeAllLeavesNoSheetActive() throws Throwable {
		final PRJX prjx = start(tmp.getRoot());
		try {
			for (String ext : new String[] {"gex", "dwx", "tsx"}) {
				final String[] files = {new File(tmp.getRoot(), "a." + ext).getPath(), new File(tmp.getRoot(), "b." + ext).getPath()};
				for (String f : files) {
					if (ext.equals("gex")) CellSetUtil.writeCalcCellSet(f, new CalcCellSet(2, 2));
					if (ext.equals("dwx")) CellSetUtil.writeDataList(f, new DataList(2, 2));
					if (ext.equals("tsx")) {
						Table t = new Table(new String[] {"id"});
						t.newLast();
						ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
						out.writeObject(new TableCellSet(t));
						out.close();
					}
				}
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						prjx.setVisible(true);
						GVPrjx.tabGlobal.open(files[0]);
						GVPrjx.tabGlobal.open(files[1]);
					}
				});
				menu(GCPrjx.iFILE_CLOSE_ALL);
				assertNull(ext, GVPrjx.appSheet);
				assertSame(ext, MenuBase.class, GV.appMenu.getClass());
			}
		} finally {
			prjx.dispose();
		}
	}

	// A table cellset that File > Save wrote opens again; a file whose table holds another class is refused.
	@Test
	public void tableCellsetFileOpensOnlyWithTheClassesItIsWrittenWith() throws Throwable {
		final File saved = new File(tmp.getRoot(), "a.tsx"), other = new File(tmp.getRoot(), "b.tsx");
		Table t = new Table(new String[] {"name", "qty", "price", "day", "at", "data"});
		t.newLast(new Object[] {"a", 1, new BigDecimal("2.5"), java.sql.Date.valueOf("2024-01-02"), new Timestamp(0), new byte[] {1}});
		TableCellSet tcs = new TableCellSet(t);
		DictSeriesConfig dsc = new DictSeriesConfig();
		dsc.setSelect(new DictSeriesConfig.Select[] {new DictSeriesConfig.Select()});
		dsc.setOrderby(new DictSeriesConfig.Orderby[] {new DictSeriesConfig.Orderby()});
		tcs.setCalcExp(dsc);
		Table t2 = new Table(new String[] {"list"});
		t2.newLast(new Object[] {new ArrayList()});
		for (Object[] fc : new Object[][] {{saved, tcs}, {other, new TableCellSet(t2)}}) {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream((File) fc[0]));
			out.writeObject(fc[1]);
			out.close();
		}
		final PRJX prjx = start(tmp.getRoot());
		try {
			onEdt(new Runnable() {
				public void run() {
					prjx.setVisible(true);
					GVPrjx.tabGlobal.open(saved.getPath());
				}
			});
			menu(GCPrjx.iFILE_SAVE);
			TableCellSet back = (TableCellSet) JTableFile.readCellSet(saved.getPath());
			assertEquals(new Timestamp(0), back.getTable().getRecord(1).getFieldValue(4));
			assertEquals(1, ((DictSeriesConfig) back.getCalcExp()).getOrderby().length);
			try {
				JTableFile.readCellSet(other.getPath());
				fail("a table holding a java.util.ArrayList was read");
			} catch (InvalidClassException e) {
			}
		} finally {
			prjx.dispose();
		}
	}
}
