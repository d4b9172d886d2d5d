package com.valtavan.ide.msr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixFileTest;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.base.PanelGDimUpdateSql;
import com.valtavan.ide.msr.dialog.DialogExecuteUpdate;
import com.valtavan.ide.msr.dialog.DialogMtxSql;
import com.valtavan.ide.msr.model.MsrEmptyMatrix;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MsrSrcSql;
import com.valtavan.ide.msr.mtxg.TableUpdate;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.ide.prjx.PRJXTest;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapIndex;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxSrcSql;
import com.valtavan.olap.mtxg.MtxgExport;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PlusMatrixLogger;
import com.valtavan.olap.mtxg.TableMatrix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 矩阵设计器的窗口：启动后打开矩阵组、导出矩阵并保存，打开旧格式的空矩阵和数据库更新并执行。要有图形环境，用xvfb-run运行；
 * 模态对话框的show不阻塞。
 */
public class MsrWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static MSR frame;

	@BeforeClass
	public static void start() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigFile.setFileName(new File(java.nio.file.Files.createTempDirectory("msr").toFile(), "userconfig.xml").getPath());
		frame = MSR.main0(new String[0]);
		frame.setVisible(true);
	}

	@AfterClass
	public static void stop() {
		if (frame != null) frame.dispose();
	}

	private String group(String name) throws Throwable {
		Measure m = new Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		Dimension[] dims = { MatrixFileTest.dim("a", 3), MatrixFileTest.dim("b", 2) };
		String file = tmp.getRoot() + "/" + name + ".mtxg";
		MatrixFileTest.group("t", dims, m, new TableMatrix()).writeFile(file);
		return file;
	}

	// Closing swaps the frame's menu bar, which Swing allows only on its own thread.
	private static boolean close(final IMsrSheet sheet) throws Exception {
		final boolean[] closed = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				closed[0] = frame.closeSheet(sheet, true);
			}
		});
		return closed[0];
	}

	private static JInternalFrame open(final String file) throws Exception {
		final JInternalFrame[] sheet = new JInternalFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sheet[0] = frame.openSheetFile(file);
			}
		});
		return sheet[0];
	}

	// A matrix group opens by its suffix in the group sheet and saves back: the members
	// use the group's own dimension objects.
	@Test
	public void openAndSaveGroup() throws Throwable {
		String file = group("g");
		SheetMtxg sheet = (SheetMtxg) open(file);
		assertSame(sheet, frame.getSheet(file));
		sheet.setDataChanged(true);
		assertTrue(sheet.save());
		MtxgMatrix back = (MtxgMatrix) MTXG.readFile(file);
		assertSame(back.getDimensions()[1], back.getMtxByName("t").getDimensions()[1]);
		assertTrue(close(sheet));
	}

	// An export matrix opens in its sheet and saves back its dimension taken from the
	// source group and its measure taken from the source measure.
	@Test
	public void openAndSaveExport() throws Throwable {
		String src = group("g");
		Measure m = new Measure();
		m.setTitle("w");
		m.setCalcTypes(new byte[] { 1 });
		String file = export(src, m, "e");

		SheetExport sheet = (SheetExport) open(file);
		sheet.setDataChanged(true);
		assertTrue(sheet.save());
		MtxgExport back = (MtxgExport) MTXG.readFile(file);
		assertEquals("b", ((String[]) back.getDimensions()[0].getHObject())[1]);
		assertEquals(2, back.getMtxMapMtx().getSrcDimIndexes()[0]);
		assertEquals(1, back.getMtxMapMtx().getSrcMeasureIndexes()[0]);
		assertEquals("w", back.getMeasures()[0].getTitle());
		assertTrue(close(sheet));
	}

	// A source group typed into the field without Enter is the one a save checks: it lacks the
	// export's source measure, so the save is refused and the file keeps the old source.
	@Test
	public void exportSaveChecksTypedSource() throws Throwable {
		new MockUp<JOptionPane>() {
			@Mock
			void showMessageDialog(Component parent, Object message) {
			}
		};
		String src = group("g");
		Measure u = new Measure();
		u.setTitle("u");
		u.setCalcTypes(new byte[] { 1 });
		String other = tmp.getRoot() + "/u.mtxg";
		Dimension[] dims = { MatrixFileTest.dim("a", 3), MatrixFileTest.dim("b", 2) };
		MatrixFileTest.group("t", dims, u, new TableMatrix()).writeFile(other);
		String file = export(src, u, "e2");

		SheetExport sheet = (SheetExport) open(file);
		((javax.swing.JTextField) ((Container) sheet.getContentPane().getComponent(0)).getComponent(1)).setText(other);
		assertFalse(sheet.save());
		assertEquals(src, ((MtxgExport) MTXG.readFile(file)).getMtxgFileName());
		sheet.setDataChanged(false);
		assertTrue(close(sheet));
	}

	// Looking at the detail tab of a database member and then cancelling leaves the member as it was.
	@Test
	public void databaseMemberDetailThenCancel() throws Throwable {
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		Measure m = new Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		MtxSrcSql sql = new MtxSrcSql();
		sql.setDBName("db");
		sql.setTable("t");
		sql.setMapTable(new MtxMapTable());
		DataBaseMatrix dbm = new DataBaseMatrix();
		dbm.setMtxSrcSql(sql);
		final MtxgMatrix g = MatrixFileTest.group("t", new Dimension[] { MatrixFileTest.dim("a", 3) }, m, dbm);
		final MTX mtx = g.getMtxByName("t");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DialogMtxSql dlg = new DialogMtxSql();
				dlg.setMtx(g, mtx);
				find(dlg, javax.swing.JTabbedPane.class).setSelectedIndex(2);
				dlg.dispose();
			}
		});
		assertSame(dbm, mtx.getIMatrix());
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null) return t;
		}
		return null;
	}

	// An update from a matrix whose source is chosen before its target takes both, and
	// Execute adds the source's records to the target.
	@Test
	public void matrixUpdateSourceFirst() throws Throwable {
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		final String src = group("src"), dest = group("dest");
		for (String f : new String[] { src, dest }) {
			MTX t = ((MtxgMatrix) MTXG.readFile(f)).getMtxByName("t");
			((TableMatrix) t.getIMatrix()).createEmptyMatrix(t);
		}
		TableUpdate tu = new TableUpdate();
		tu.setDestFile(src);
		tu.setDestMtx("t");
		tu.setTableExp("recs");
		tu.setMtxMapTable(MatrixFileTest.indexMap("v"));
		Context ctx = new Context();
		ctx.setParamValue("recs", MatrixFileTest.records());
		tu.execute(ctx);
		final java.util.LinkedList<File> picks = new java.util.LinkedList<File>();
		picks.add(new File(src));
		picks.add(new File(dest));
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts) {
				return picks.removeFirst();
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SheetUpdateMatrix sheet = (SheetUpdateMatrix) frame.newSheetUpdateMatrix();
				sheet.handleAction(null);
				sheet.handleSave(null);
				java.util.List<JTableEx> tables = new java.util.ArrayList<JTableEx>();
				findTables(sheet, tables);
				// the dimension map (target dimension, source dimension, member positions), then the measures
				for (int i = 0; i < 2; i++) {
					tables.get(0).data.setValueAt(MatrixFileTest.dim(i == 0 ? "a" : "b", 1), i, 2);
					Sequence pos = new Sequence();
					for (int k = 1; k <= 3 - i; k++) pos.add(k);
					tables.get(0).data.setValueAt(pos, i, 3);
				}
				tables.get(1).data.setValueAt("v", 0, 2);
				PRJXTest.find(sheet, JButton.class, IdeMsrMessage.get().getMessage("menu.file.exec")).doClick();
			}
		});
		assertEquals(17.0, ((Number) values(dest).sum()).doubleValue(), 0.0001);
	}

	// An old empty-matrix file (.msr) opens in its sheet; executing it builds the physical
	// matrix file and its data file.
	@Test
	public void oldEmptyMatrixBuildsMtx() throws Throwable {
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		com.valtavan.olap.mtx.Dimension d = new com.valtavan.olap.mtx.Dimension();
		d.setName("a");
		d.setHObject((byte) 0, MatrixFileTest.dim("a", 3).getHObject());
		com.valtavan.olap.mtx.Measure m = new com.valtavan.olap.mtx.Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		MsrEmptyMatrix empty = new MsrEmptyMatrix();
		empty.setDimensions(new com.valtavan.olap.mtx.Dimension[] { d });
		empty.setMeasures(new com.valtavan.olap.mtx.Measure[] { m });
		String mtx = tmp.getRoot() + "/s.mtx";
		empty.setMtxFile(mtx);
		String file = tmp.getRoot() + "/s.msr";
		GMMsr.writeMsr(file, empty);

		final SheetMsrEmpty sheet = (SheetMsrEmpty) open(file);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sheet.execute();
			}
		});
		com.valtavan.olap.mtx.MTX back = com.valtavan.olap.mtx.MTX.readFile(mtx);
		assertEquals("a", back.getDimensions()[0].getName());
		assertTrue(new File(back.getDataFileName()).exists());
		assertTrue(close(sheet));
	}

	// The dialogs are not shown but held here: windows keep one another only weakly.
	private static java.util.List<Dialog> holdDialogs() {
		final java.util.List<Dialog> shown = new java.util.concurrent.CopyOnWriteArrayList<Dialog>();
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				shown.add((Dialog) inv.getInvokedInstance());
			}
		};
		return shown;
	}

	// Waits until the progress window of a database update offers Close.
	private static void waitDone(java.util.List<Dialog> shown) throws Exception {
		String closeText = IdeMsrMessage.get().getMessage("dialogexecuteupdate.close");
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (Dialog w : shown) {
				if (w instanceof DialogExecuteUpdate && PRJXTest.find(w, JButton.class, closeText) != null) {
					shown.clear();
					return;
				}
			}
			assertTrue("the update did not finish", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	private static void run(final SheetUpdateSql sheet) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sheet.run();
			}
		});
	}

	private static Sequence values(String group) throws Throwable {
		MTX t = ((MtxgMatrix) MTXG.readFile(group)).getMtxByName("t");
		return new QueueMatrix(t.getDataFileName()).detail(new Sequence[2], new String[] { "v" }).fieldValues("v");
	}

	// An export matrix of the group src written to <name>.mtxg: its dimension x is b of src,
	// its one measure m is taken from the source measure 1.
	private String export(String src, Measure m, String name) throws Throwable {
		MtxgExport export = new MtxgExport();
		export.setMtxgFileName(src);
		Dimension d = new Dimension();
		d.setName("x");
		d.setHObject((byte) 3, new String[] { src, "b" });
		export.setDimensions(new Dimension[] { d });
		export.setMeasures(new Measure[] { m });
		MtxMapMtx map = new MtxMapMtx();
		map.setSrcDimIndexes(new int[] { 2 });
		map.setPosSeries(new Sequence[1]);
		map.setSrcMeasureIndexes(new int[] { 1 });
		export.setMtxMapMtx(map);
		String file = tmp.getRoot() + "/" + name + ".mtxg";
		export.writeFile(file);
		return file;
	}

	// An H2 table (a, b, v) filled by the given rows in the data source db, and a database update
	// (.msrg) that adds its records to the record matrix t of the group g; the resume log is kept
	// in the test's folder.
	private String sqlUpdate(String table, String rows) throws Throwable {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:msrupdate;DB_CLOSE_DELAY=-1", "sa", "");
		Statement st = con.createStatement();
		st.execute("create table " + table + "(a int, b int, v double)");
		st.execute("insert into " + table + " " + rows);
		con.close();
		if (GV.dsModel.getDataSource("db") == null) PRJXTest.h2("db", "jdbc:h2:mem:msrupdate").getDBSession();
		new File(tmp.getRoot(), "designer/tmp").mkdirs();
		GV.installDirectory = tmp.getRoot().getPath();

		String file = group("g");
		MTX t = ((MtxgMatrix) MTXG.readFile(file)).getMtxByName("t");
		((TableMatrix) t.getIMatrix()).createEmptyMatrix(t);
		DataBaseUpdate dbu = new DataBaseUpdate();
		dbu.setDestFile(file);
		dbu.setDestMtx("t");
		MsrSrcSql src = new MsrSrcSql();
		src.setDBName("db");
		src.setTable(table.toUpperCase());
		// the database gives the column names in upper case
		MtxMapIndex a = new MtxMapIndex(), b = new MtxMapIndex();
		a.setSrcColName("A");
		b.setSrcColName("B");
		MtxMapTable map = new MtxMapTable();
		map.setDimMapTypes(new byte[] { 1, 1 });
		map.setDimMaps(new Object[] { a, b });
		map.setMeasureExps(new String[] { "V" });
		src.setMapTable(map);
		dbu.setMsrSrcSql(src);
		String msrg = tmp.getRoot() + "/u.msrg";
		GMMsr.writeMsr(msrg, dbu);
		return msrg;
	}

	// A database update opened from its .msrg file runs against an H2 table in the
	// background; the records reach the group's record matrix.
	@Test
	public void databaseUpdateRuns() throws Throwable {
		java.util.List<Dialog> shown = holdDialogs();
		String msrg = sqlUpdate("facts", "values(1,2,1.0),(1,2,3.0),(2,1,4.0),(3,1,9.0)");
		run((SheetUpdateSql) open(msrg));
		waitDone(shown);
		assertEquals(17.0, ((Number) values(tmp.getRoot() + "/g.mtxg").sum()).doubleValue(), 0.0001);
	}

	// A database update that broke off after its first block of 1000 records goes on from there
	// on Yes to "Go on from where it stopped?": the target holds each record once, and the log
	// counts all three blocks for a later stop.
	@Test
	public void stoppedDatabaseUpdateGoesOn() throws Throwable {
		java.util.List<Dialog> shown = holdDialogs();
		answerYes();
		String msrg = sqlUpdate("facts2", "select mod(x,3)+1, mod(x,2)+1, 1.0 from system_range(1,2500)");
		final boolean[] breakOff = { true };
		new MockUp<PlusMatrixLogger>() {
			@Mock
			void writeSqlCode(Invocation inv, int sqlCode, int index) {
				inv.proceed();
				if (breakOff[0]) throw new RuntimeException("stopped");
			}
		};
		SheetUpdateSql sheet = (SheetUpdateSql) open(msrg);
		run(sheet);
		waitDone(shown);
		assertEquals(1000, values(tmp.getRoot() + "/g.mtxg").length());
		breakOff[0] = false;
		run(sheet);
		waitDone(shown);
		assertEquals(2500, values(tmp.getRoot() + "/g.mtxg").length());
		java.util.Properties log = new java.util.Properties();
		log.load(new java.io.FileInputStream(GM.getAbsolutePath("/designer/tmp/plus.properties")));
		assertTrue(log.toString(), log.containsValue("3"));
	}

	// A constant map whose position is typed as text that is no number: saving the database
	// update fails and the file keeps its maps, rather than saving that dimension with no map.
	@Test
	public void constantMapTextIsNoPosition() throws Throwable {
		holdDialogs();
		String msrg = sqlUpdate("facts4", "values(1,2,1.0)");
		SheetUpdateSql sheet = (SheetUpdateSql) open(msrg);
		java.lang.reflect.Field f = SheetUpdateSql.class.getDeclaredField("panelDim");
		f.setAccessible(true);
		Object panel = f.get(sheet);
		f = PanelGDimUpdateSql.class.getDeclaredField("dimTable");
		f.setAccessible(true);
		JTableEx dims = (JTableEx) f.get(panel);
		dims.data.setValueAt(new Byte((byte) 3), 1, 2);
		dims.data.setValueAt("second", 1, 3);
		assertFalse(sheet.save());
		MtxMapTable map = ((DataBaseUpdate) com.valtavan.ide.msr.mtxg.MSRG.loadMsrg(msrg)).getMsrSrcSql().getMapTable();
		assertTrue(map.getDimMaps()[1] instanceof MtxMapIndex);
	}

	// The same for an old table matrix (.msr): the file keeps the constant map saved before.
	@Test
	public void oldTableMatrixConstantMapTextIsNoPosition() throws Throwable {
		holdDialogs();
		com.valtavan.olap.mtx.Dimension d = new com.valtavan.olap.mtx.Dimension();
		d.setName("a");
		d.setHObject((byte) 0, MatrixFileTest.dim("a", 3).getHObject());
		com.valtavan.olap.mtx.MtxMapIndex col = new com.valtavan.olap.mtx.MtxMapIndex();
		col.setSrcColName("A");
		com.valtavan.olap.mtx.MtxMapTable map = new com.valtavan.olap.mtx.MtxMapTable();
		map.setDimMapTypes(new byte[] { 1 });
		map.setDimMaps(new Object[] { col });
		com.valtavan.ide.msr.model.MsrTableMatrix old = new com.valtavan.ide.msr.model.MsrTableMatrix();
		com.valtavan.olap.mtx.Measure m = new com.valtavan.olap.mtx.Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		map.setMeasureExps(new String[] { "~" });
		old.setDimensions(new com.valtavan.olap.mtx.Dimension[] { d });
		old.setMeasures(new com.valtavan.olap.mtx.Measure[] { m });
		old.setMapTable(map);
		old.setTableExp("[1,2]");
		old.setMtxFile(tmp.getRoot() + "/t.mtx");
		String msr = tmp.getRoot() + "/t.msr";
		GMMsr.writeMsr(msr, old);
		SheetMsrLTable sheet = (SheetMsrLTable) open(msr);
		java.lang.reflect.Field f = SheetMsrLTable.class.getDeclaredField("panelDim");
		f.setAccessible(true);
		Object panel = f.get(sheet);
		f = com.valtavan.ide.msr.base.PanelDimTable.class.getDeclaredField("tableDims");
		f.setAccessible(true);
		JTableEx dims = (JTableEx) f.get(panel);
		dims.data.setValueAt(new Byte((byte) 3), 0, 3);
		dims.data.setValueAt("2", 0, 4);
		assertTrue(sheet.save());
		dims.data.setValueAt("second", 0, 4);
		assertFalse(sheet.save());
		assertTrue(((com.valtavan.ide.msr.model.MsrTableMatrix) GMMsr.loadMsr(msr)).getMapTable().getDimMaps()[0]
				instanceof com.valtavan.olap.mtx.MtxMapConst);
	}

	// At start-up, an update whose run the log holds unfinished is opened and goes on, a .msrg and
	// an old .msr alike.
	@Test
	public void startUpGoesOnWithUnfinishedUpdate() throws Throwable {
		java.util.List<Dialog> shown = holdDialogs();
		answerYes();
		String msrg = sqlUpdate("facts3", "values(1,2,1.0),(1,2,3.0),(2,1,4.0),(3,1,9.0)");
		String log = GM.getAbsolutePath("/designer/tmp/plus.properties");
		new PlusMatrixLogger(log).init(msrg);
		assertTrue(GMMsr.continueSqlUpdateMtx());
		waitDone(shown);
		assertEquals(4, values(tmp.getRoot() + "/g.mtxg").length());

		com.valtavan.olap.mtx.Dimension[] dims = new com.valtavan.olap.mtx.Dimension[2];
		com.valtavan.olap.mtx.MtxMapIndex[] cols = new com.valtavan.olap.mtx.MtxMapIndex[2];
		for (int i = 0; i < 2; i++) {
			dims[i] = new com.valtavan.olap.mtx.Dimension();
			dims[i].setName(i == 0 ? "a" : "b");
			dims[i].setHObject((byte) 0, MatrixFileTest.dim(dims[i].getName(), 3 - i).getHObject());
			cols[i] = new com.valtavan.olap.mtx.MtxMapIndex();
			cols[i].setSrcColName(i == 0 ? "A" : "B");
		}
		com.valtavan.olap.mtx.Measure m = new com.valtavan.olap.mtx.Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		MsrEmptyMatrix empty = new MsrEmptyMatrix();
		empty.setDimensions(dims);
		empty.setMeasures(new com.valtavan.olap.mtx.Measure[] { m });
		empty.setMtxFile(tmp.getRoot() + "/s.mtx");
		empty.execute(new Context());
		com.valtavan.olap.mtx.MtxMapTable map = new com.valtavan.olap.mtx.MtxMapTable();
		map.setDimMapTypes(new byte[] { 1, 1 });
		map.setDimMaps(cols);
		map.setMeasureExps(new String[] { "V" });
		com.valtavan.ide.msr.model.MsrSrcSql src = new com.valtavan.ide.msr.model.MsrSrcSql();
		src.setDBName("db");
		src.setTable("FACTS3");
		src.setMapTable(map);
		MsrUpdateMatrix old = new MsrUpdateMatrix();
		old.setUpdateMtxFile(tmp.getRoot() + "/s.mtx");
		old.setSrcData((byte) 2, src);
		old.setMapDefine(map);
		String msr = tmp.getRoot() + "/s.msr";
		GMMsr.writeMsr(msr, old);
		new com.valtavan.olap.mtx.PlusMatrixLogger(log).init(msr);
		assertTrue(GMMsr.continueSqlUpdateMtx());
		waitDone(shown);
		com.valtavan.olap.mtx.PlusMatrixLogger back = new com.valtavan.olap.mtx.PlusMatrixLogger(log);
		assertEquals(msr, back.getMsrFileName());
		assertTrue(back.isPlusFinished());
	}

	private static void answerYes() {
		new MockUp<JOptionPane>() {
			@Mock
			int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
					Icon icon, Object[] options, Object initialValue) {
				return JOptionPane.YES_OPTION;
			}
		};
	}

	private static void findTables(Container c, java.util.List<JTableEx> found) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTableEx) found.add((JTableEx) k);
			if (k instanceof Container) findTables((Container) k, found);
		}
	}
}
