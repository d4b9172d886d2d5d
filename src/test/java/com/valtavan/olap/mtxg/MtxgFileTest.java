package com.valtavan.olap.mtxg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSession;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.FileMatrix2;
import com.valtavan.dm.MatrixFileTest;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtx.MtxPhysicalMatrix;
import com.valtavan.resources.EngineMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Matrix group files (.mtxg) written and read back, details drilled from a record matrix, and an
// old .mtx file migrated; no licence exists, so computing a numeric matrix refuses.
public class MtxgFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Dimension dim(String name, int n) {
		return MatrixFileTest.dim(name, n);
	}

	private static Measure measure(String title, byte[] calcs) {
		Measure m = new Measure();
		m.setTitle(title);
		m.setCalcTypes(calcs);
		m.setDecimalPrecision((byte) 1);
		return m;
	}

	@Test
	public void groupFileRoundTripAndDetail() throws Throwable {
		Dimension[] dims = { dim("a", 2), dim("b", 2) };
		MtxgMatrix g = MatrixFileTest.group("t", dims, measure("v", new byte[] { 63, 1 }), new TableMatrix());
		String file = tmp.getRoot() + "/sales.mtxg";
		g.writeFile(file);

		MtxgMatrix back = (MtxgMatrix) MTXG.readFile(file);
		assertEquals("b", back.listAllDimensions()[1].getName());
		Measure v = back.listAllMeasures()[0];
		assertArrayEquals(new byte[] { 1, 63 }, v.getCalcTypes());
		assertEquals(1, v.getDecimalPrecision());
		MTX member = back.getMtxByName("t");
		assertTrue(member.getIMatrix() instanceof TableMatrix);
		assertEquals(new File(tmp.getRoot(), "sales_t.dat").getPath(), member.getDataFileName());

		// records go into the record matrix as the table update does, then are drilled by member
		Context ctx = new Context();
		((TableMatrix) member.getIMatrix()).createEmptyMatrix(member);
		MatrixUtil.plus(member.getIMatrix().getMainMatrix(member, ctx), MatrixFileTest.records(),
				DataBaseMatrix.seqExps(null, ctx, member.getDimensions(), null, MatrixFileTest.indexMap("v")),
				null, new Expression[] { new Expression("v") }, "a", ctx);
		Dimension[] b = { back.getDimensions()[1] };
		assertArrayEquals(new String[] { "v" }, back.testDetailMeasureNames(b));
		Sequence b2 = new Sequence();
		b2.add(2);
		assertEquals("1.0,3.0", back.getDetail(b, new Sequence[] { b2 }, "v", ctx).fieldValues("v").toString());

		// summing the records into a numeric matrix needs a licence
		try {
			back.getMatrix(b, 1, new Sequence[] { MtxUtil.getFullPosSeries(b[0], ctx) }, new Measure[] { v }, ctx);
			fail("a numeric matrix without licence");
		} catch (RQException e) {
			assertTrue(e.getMessage().startsWith(EngineMessage.get().getMessage("license.fpNotSupport")));
		}
	}

	// An old physical .mtx migrates to a .mtxg of one member named after the file; its data file
	// comes along and the new reader opens it.
	@Test
	public void oldMatrixConvertsToGroupFile() throws Throwable {
		com.valtavan.olap.mtx.Dimension d = new com.valtavan.olap.mtx.Dimension();
		d.setName("a");
		d.setHObject((byte) 0, dim("a", 3).getHObject());
		com.valtavan.olap.mtx.Measure m = new com.valtavan.olap.mtx.Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		com.valtavan.olap.mtx.MTX old = new com.valtavan.olap.mtx.MTX();
		old.setDimensions(new com.valtavan.olap.mtx.Dimension[] { d });
		old.setMeasures(new com.valtavan.olap.mtx.Measure[] { m });
		old.setIMatrix(new MtxPhysicalMatrix());
		String file = tmp.getRoot() + "/s.mtx";
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		oos.writeObject(old);
		oos.close();
		new FileMatrix(new int[] { 3 }, MtxUtil.splitMeasureTitles(new Measure[] { m }, true),
				new String[] { "1" }, new int[] { 0 }, tmp.getRoot() + "/s.dat");

		com.valtavan.olap.mtx.MTX.readFile(file, null).convert2Mtxg(new Context(), true);
		MtxgMatrix g = (MtxgMatrix) MTXG.readFile(tmp.getRoot() + "/s.mtxg");
		MTX member = g.getMtxByName("s");
		assertTrue(member.getIMatrix() instanceof PhysicalMatrix);
		assertEquals(3, member.getDimensions()[0].calcHSeries(null).length());
		FileMatrix2 data = new FileMatrix2(member.getDataFileName());
		assertArrayEquals(new int[] { 3 }, data.getDimensionSize());
		assertArrayEquals(MtxUtil.splitMeasureTitles(member.getMeasures(), true), data.getFieldNames());
	}

	// The SQL of a database member split by a text-keyed dimension keeps the base where's OR apart
	// from each member's test and quotes the key, though names are not quoted.
	@Test
	public void splitSqlKeepsWhereAndQuotesTextKeys() {
		Table h = new Table(new String[] { "k" });
		h.newLast(new Object[] { "x" });
		h.dataStruct().setPrimary(new String[] { "k" });
		h.setLevelInfo(new String[] { "k" }, null);
		Dimension d = new Dimension();
		d.setName("k");
		d.setHObject((byte) 0, h);
		MtxMapKey key = new MtxMapKey();
		key.setSrcColNames(new String[] { "c" });
		MtxMapTable map = new MtxMapTable();
		map.setDimMapTypes(new byte[] { 2 });
		map.setDimMaps(new Object[] { key });
		map.setMeasureExps(new String[] { "v" });
		MtxSrcSql src = new MtxSrcSql();
		src.setDBName("db");
		src.setTable("t");
		src.setWhere("a=1 or a=2");
		src.setMapTable(map);
		Context ctx = new Context();
		ctx.setDBSession("db", new DBSession(null, new DBConfig()));
		Dimension[] dims = { d };
		Measure[] meas = { measure("v", new byte[] { 1 }) };
		assertEquals("Select c,SUM(v) as " + MtxUtil.suffixMeasureName("v", (byte) 1)
				+ " from t where (a=1 or a=2) and c='x' group by c order by c",
				MtxUtil.getSQLString(dims, meas, dims, meas, src, ctx, "k", false).sqls.getFirst());
	}

	// With quoted names, a column name inside a longer word of the SQL stays as it is.
	@Test
	public void quotedNamesOnlyWhole() {
		MtxSrcSql src = new MtxSrcSql();
		src.setDBName("db");
		src.setTable("tab");
		src.setMapTable(MatrixFileTest.indexMap("amount"));
		DBConfig cfg = new DBConfig();
		cfg.setAddTilde(true);
		Context ctx = new Context();
		ctx.setDBSession("db", new DBSession(null, cfg));
		Dimension[] dims = { dim("a", 2), dim("b", 2) };
		Measure[] meas = { measure("v", new byte[] { 1 }) };
		assertEquals("Select \"a\",\"b\",SUM(amount) as \"" + MtxUtil.suffixMeasureName("v", (byte) 1)
				+ "\" from tab group by \"a\",\"b\" order by \"a\",\"b\"",
				MtxUtil.getSQLString(dims, meas, dims, meas, src, ctx, null, false).sqls.getFirst());
	}
}
