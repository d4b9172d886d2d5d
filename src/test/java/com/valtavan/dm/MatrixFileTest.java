package com.valtavan.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.IMtxMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxMapIndex;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxMeasure;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PhysicalMatrix;
import com.valtavan.resources.EngineMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Matrix data files written and read back the way the matrix designer fills them; no licence
// exists here, so the signed-matrix paths refuse.
public class MatrixFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// records a,b,v: the last one lies outside dimension a (size 2)
	public static Table records() {
		Table t = new Table(new String[] { "a", "b", "v" });
		t.newLast(new Object[] { 1, 2, 1.0 });
		t.newLast(new Object[] { 1, 2, 3.0 });
		t.newLast(new Object[] { 2, 1, 4.0 });
		t.newLast(new Object[] { 3, 1, 9.0 });
		return t;
	}

	// a hierarchy of n members with one level
	public static Dimension dim(String name, int n) {
		Table h = new Table(new String[] { "id" });
		for (int i = 1; i <= n; i++) h.newLast(new Object[] { i });
		h.dataStruct().setPrimary(new String[] { "id" });
		h.setLevelInfo(new String[] { "id" }, null);
		Dimension d = new Dimension();
		d.setName(name);
		d.setHObject((byte) 0, h);
		return d;
	}

	// columns a and b hold the member numbers
	public static MtxMapTable indexMap(String measureExp) {
		MtxMapTable map = new MtxMapTable();
		MtxMapIndex a = new MtxMapIndex(), b = new MtxMapIndex();
		a.setSrcColName("a");
		b.setSrcColName("b");
		map.setDimMapTypes(new byte[] { 1, 1 });
		map.setDimMaps(new Object[] { a, b });
		map.setMeasureExps(new String[] { measureExp });
		return map;
	}

	// a matrix group with one member holding all the dimensions and one measure
	public static MtxgMatrix group(String member, Dimension[] dims, Measure m, IMtxMatrix data) {
		MtxgMatrix g = new MtxgMatrix();
		g.setDimensions(dims);
		MTX mtx = new MTX(g);
		mtx.setName(member);
		MtxDimension[] mds = new MtxDimension[dims.length];
		for (int i = 0; i < dims.length; i++) {
			mds[i] = new MtxDimension();
			mds[i].setDimension(dims[i]);
		}
		mtx.setMtxDimensions(mds);
		MtxMeasure mm = new MtxMeasure();
		mm.setMeasure(m);
		mtx.setMtxMeasures(new MtxMeasure[] { mm });
		mtx.setIMatrix(data);
		g.setMatrixs(new MTX[] { mtx });
		return g;
	}

	// Physical matrix: one field per calc type (count, sum, sum of squares, min, max), filled
	// from a table as the table update does, read back from the file.
	@Test
	public void physicalMatrixAggregatesEachCalcType() throws Throwable {
		Measure m = new Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 63, 0, 1, 2, 62 });
		m.setDecimalPrecision((byte) 1);
		Dimension[] dims = { dim("a", 2), dim("b", 2) };
		MtxgMatrix g = group("p", dims, m, new PhysicalMatrix());
		g.setFileName(tmp.getRoot() + "/g.mtxg");
		MTX mtx = g.getMatrixs()[0];
		new PhysicalMatrix().createEmptyMatrix(mtx);

		Context ctx = new Context();
		Expression[] valExps = new Expression[5];
		for (int i = 0; i < 5; i++) valExps[i] = new Expression("v");
		INumericMatrix main = mtx.getIMatrix().getMainMatrix(mtx, ctx);
		MatrixUtil.plus(main, records(), DataBaseMatrix.seqExps(null, ctx, dims, null, indexMap("v")), null,
				valExps, "a", ctx);

		FileMatrix2 back = new FileMatrix2(tmp.getRoot() + "/g_p.dat");
		String[] names = MtxUtil.splitMeasureTitles(new Measure[] { m }, true);
		int[] idx = new int[names.length];
		for (int i = 0; i < idx.length; i++) idx[i] = back.getFieldIndex(names[i]);
		assertArrayEquals(new char[] { '0', '1', '2', 'i', 'a' }, back.getCollectSign());
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1 }, back.getDecimalDigits());
		long[] cell = new long[5], other = new long[5];
		back.openFile("r", FileMatrix2.getReadBufSize());
		try {
			back.enterCombinationAt(back.getCombinations()[0]);
			back.getFieldValues(back.p(new int[] { 1, 2 }), idx, cell);
			back.getFieldValues(back.p(new int[] { 2, 1 }), idx, other);
		} finally {
			back.closeFile();
		}
		// count 2, sum 4.0, squares 1+9, min 1.0, max 3.0 (scaled by 10 where a digit is kept)
		assertArrayEquals(new long[] { 2, 40, 100, 10, 30 }, cell);
		assertArrayEquals(new long[] { 1, 40, 160, 40, 40 }, other);
	}

	// A record matrix keeps each record; read back from its file it filters by member.
	@Test
	public void queueMatrixRecordsReadBack() {
		String f = tmp.getRoot() + "/q.dat";
		QueueMatrix q = new QueueMatrix(new int[] { 2, 2 }, new String[] { "v" }, new int[] { 1 }, f);
		Context ctx = new Context();
		q.plus(records(), new Expression[] { new Expression("a"), new Expression("b") }, null,
				new Expression[] { new Expression("v") }, null, ctx);

		QueueMatrix back = new QueueMatrix(f);
		assertEquals(3, back.detail().length());
		Sequence a1 = new Sequence();
		a1.add(1);
		Table t = back.detail(new Sequence[] { a1 }, new String[] { "v" });
		assertEquals("1.0,3.0", t.fieldValues("v").toString());
	}

	// A decimal value is stored rounded to the field's digits: 0.29 * 100 is 28.999... in doubles.
	@Test
	public void queueMatrixKeepsDecimalValues() {
		String f = tmp.getRoot() + "/d.dat";
		QueueMatrix q = new QueueMatrix(new int[] { 1 }, new String[] { "v" }, new int[] { 2 }, f);
		Table t = new Table(new String[] { "a", "v" });
		t.newLast(new Object[] { 1, 0.29 });
		q.plus(t, new Expression[] { new Expression("a") }, null, new Expression[] { new Expression("v") }, null,
				new Context());
		assertEquals("0.29", new QueueMatrix(f).detail().fieldValues("v").toString());
	}

	private static void refused(Runnable r, String key) {
		try {
			r.run();
		} catch (RQException e) {
			assertEquals(EngineMessage.get().getMessage(key), e.getMessage().replace("matrix", ""));
			return;
		}
		fail("refused without licence: " + key);
	}

	// No licence: a numeric matrix is not made, unsigned matrix files are not summed.
	@Test
	public void unsignedMatricesRefusedWithoutLicence() {
		String dir = tmp.getRoot().getPath();
		final QueueMatrix q = new QueueMatrix(new int[] { 2 }, new String[] { "v" }, new int[] { 0 }, dir + "/q.dat");
		final FileMatrix2 f = new FileMatrix2(new int[] { 2 }, new String[] { "v" }, new String[] { "1" },
				new int[] { 0 }, dir + "/f.dat");
		final Sequence all = new Sequence();
		all.add(1);
		all.add(2);
		refused(() -> new NumericMatrix(new int[] { 2 }, new String[] { "v" }, new String[] { "1" }, new int[] { 0 }),
				"license.fpNotSupport");
		refused(() -> f.plus(q, new int[] { 1 }, new Sequence[] { all }, new String[] { "v" }, null),
				"license.notSigned");
		refused(() -> new FileMatrix2(dir + "/f.dat").checkSigned(), "license.notSigned");
	}
}
