package com.valtavan.ide.msr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixFileTest;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.msr.model.MsrSrcSql;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MatrixUpdate;
import com.valtavan.ide.msr.mtxg.TableUpdate;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.MtxMapIndex;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The update files of the matrix designer (.msrg) saved, read back and run against record
// matrices; old update files (.msr) converted; the hierarchy rules the dimension editors check.
public class MsrFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a group file with one record matrix t over the dimensions a (3 members) and b (2 members)
	private String group(String name) throws Throwable {
		Measure m = new Measure();
		m.setTitle("v");
		m.setCalcTypes(new byte[] { 1 });
		Dimension[] dims = { MatrixFileTest.dim("a", 3), MatrixFileTest.dim("b", 2) };
		MtxgMatrix g = MatrixFileTest.group("t", dims, m, new TableMatrix());
		String file = tmp.getRoot() + "/" + name + ".mtxg";
		g.writeFile(file);
		MTX t = ((MtxgMatrix) MTXG.readFile(file)).getMtxByName("t");
		((TableMatrix) t.getIMatrix()).createEmptyMatrix(t);
		return file;
	}

	private static Table values(String file) throws Throwable {
		MTX t = ((MtxgMatrix) MTXG.readFile(file)).getMtxByName("t");
		return new QueueMatrix(t.getDataFileName()).detail(new Sequence[2], new String[] { "v" });
	}

	private static Sequence identity(int n) {
		Sequence s = new Sequence();
		for (int i = 1; i <= n; i++) s.add(i);
		return s;
	}

	// Update from a table saved and reopened as the designer does, then a matrix update
	// adds the same records into a second group.
	@Test
	public void tableUpdateThenMatrixUpdate() throws Throwable {
		String dest = group("dest");
		TableUpdate tu = new TableUpdate();
		tu.setDestFile(dest);
		tu.setDestMtx("t");
		tu.setTableExp("recs");
		tu.setMtxMapTable(MatrixFileTest.indexMap("v"));
		String msrg = tmp.getRoot() + "/tu.msrg";
		GMMsr.writeMsr(msrg, tu);

		Context ctx = new Context();
		ctx.setParamValue("recs", MatrixFileTest.records());
		assertTrue(MSRG.loadMsrg(msrg).execute(ctx));
		assertEquals("1.0,3.0,4.0,9.0", values(dest).fieldValues("v").toString());

		String copy = group("copy");
		MatrixUpdate mu = new MatrixUpdate();
		mu.setSrcFile(dest);
		mu.setSrcMtx("t");
		mu.setDestFile(copy);
		mu.setDestMtx("t");
		MtxMapMtx map = new MtxMapMtx();
		map.setSrcDimIndexes(new int[] { 1, 2 });
		map.setPosSeries(new Sequence[] { identity(3), identity(2) });
		map.setSrcMeasureIndexes(new int[] { 1 });
		mu.setMtxMapMtx(map);
		GMMsr.writeMsr(msrg, mu);
		assertTrue(MSRG.loadMsrg(msrg).execute(ctx));
		assertEquals("1.0,3.0,4.0,9.0", values(copy).fieldValues("v").toString());
	}

	// An update from a program whose .dfx file is gone says which file is not found.
	@Test
	public void missingDfxIsNamed() throws Throwable {
		TableUpdate tu = new TableUpdate();
		tu.setDestFile(group("dest"));
		tu.setDestMtx("t");
		com.valtavan.ide.msr.mtxg.MsrSrcDfx dfx = new com.valtavan.ide.msr.mtxg.MsrSrcDfx();
		String gone = tmp.getRoot() + "/gone.dfx";
		dfx.setDfxFile(gone);
		tu.setMsrSrcDfx(dfx);
		tu.setMtxMapTable(MatrixFileTest.indexMap("v"));
		try {
			tu.execute(new Context());
			fail("the program is gone");
		} catch (java.io.FileNotFoundException e) {
			assertEquals(IdeMsrMessage.get().getMessage("msrsrcdfx.notfound", gone), e.getMessage());
		}
	}

	// Old update files convert to the new format: the target becomes the .mtxg beside the
	// old .mtx, its only member is named after the file, the maps and parameters come along.
	@Test
	public void oldUpdatesConvert() throws Throwable {
		com.valtavan.olap.mtx.MtxMapTable map = new com.valtavan.olap.mtx.MtxMapTable();
		MtxMapIndex a = new MtxMapIndex();
		a.setSrcColName("a");
		map.setDimMapTypes(new byte[] { 1 });
		map.setDimMaps(new Object[] { a });
		map.setMeasureExps(new String[] { "v*2" });

		MsrUpdateMatrix old = new MsrUpdateMatrix();
		old.setUpdateMtxFile("/data/sales.mtx");
		old.setSrcData((byte) 1, "recs");
		old.setMapDefine(map);
		TableUpdate tu = (TableUpdate) old.convert2Msrg();
		assertEquals("/data/sales.mtxg", tu.getDestFile());
		assertEquals("sales", tu.getDestMtx());
		assertEquals("recs", tu.getTableDefine());
		assertEquals("v*2", tu.getMtxMapTable().getMeasureExps()[0]);

		MsrSrcSql sql = new MsrSrcSql();
		sql.setDBName("db");
		sql.setTable("facts");
		sql.setWhere("year=?");
		sql.setMapTable(map);
		sql.setParamExps(new String[] { "2024" });
		old.setSrcData((byte) 2, sql);
		String file = tmp.getRoot() + "/old.msr";
		GMMsr.writeMsr(file, old);
		DataBaseUpdate dbu = (DataBaseUpdate) ((MsrUpdateMatrix) GMMsr.loadMsr(file)).convert2Msrg();
		assertEquals("facts", dbu.getMsrSrcSql().getTable());
		assertEquals("year=?", dbu.getMsrSrcSql().getWhere());
		assertEquals("2024", dbu.getMsrSrcSql().getParamExps()[0]);
		assertEquals("a", ((com.valtavan.olap.mtxg.MtxMapIndex) dbu.getMsrSrcSql().getMapTable().getDimMaps()[0])
				.getSrcColName());
	}

	// A hierarchy must be a table sequence with level fields.
	@Test
	public void hierarchyNeedsTableAndLevels() {
		Sequence plain = new Sequence();
		plain.add(1);
		try {
			GMMsr.checkHSeries(plain, "d");
			fail("not a table");
		} catch (RuntimeException e) {
			assertEquals(IdeMsrMessage.get().getMessage("gmmsr.hseriestype", "d"), e.getMessage());
		}
		Table h = new Table(new String[] { "id" });
		h.newLast(new Object[] { 1 });
		h.dataStruct().setPrimary(new String[] { "id" });
		try {
			GMMsr.checkHSeries(h, "d");
			fail("no level fields");
		} catch (RuntimeException e) {
			assertEquals(IdeMsrMessage.get().getMessage("gmmsr.hserieslevel", "d"), e.getMessage());
		}
		h.setLevelInfo(new String[] { "id" }, null);
		GMMsr.checkHSeries(h, "d");
	}
}
