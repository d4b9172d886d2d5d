package com.valtavan.olap.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixFileTest;
import com.valtavan.dm.Table;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.TableMatrix;
import com.valtavan.resources.EngineMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// A cube over a matrix group: region (area, city) down the rows, product across, amount summed
// and counted. No licence exists, so computing its numeric matrix refuses.
public class CubeModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// also the dimensions of the analysis matrix dialog's test
	public static Dimension dim(String name, String[] levels, Object[][] rows) {
		Table h = new Table(levels);
		for (Object[] r : rows) h.newLast(r);
		h.setLevelInfo(levels, null);
		Dimension d = new Dimension();
		d.setName(name);
		d.setHObject((byte) 0, h);
		return d;
	}

	// the analysis of a new matrix group: both dimensions used, amount with sum and count
	private BaseConfig config() throws Throwable {
		return config(tmp.getRoot().getPath());
	}

	// also the cube the OLAP IDE test opens
	public static BaseConfig config(String dir) throws Throwable {
		Dimension region = dim("region", new String[] { "area", "city" },
				new Object[][] { { "E", "E1" }, { "E", "E2" }, { "W", "W1" } });
		Dimension product = dim("product", new String[] { "prod" }, new Object[][] { { "p1" }, { "p2" } });
		Measure m = new Measure();
		m.setTitle("amount");
		m.setCalcTypes(new byte[] { 1, 0 });
		String file = dir + "/sales.mtxg";
		MatrixFileTest.group("m", new Dimension[] { region, product }, m, new TableMatrix()).writeFile(file);

		BaseConfig config = new BaseConfig();
		MTXG mtx = MTXG.readFile(file);
		config.setMtxFile("sales.mtxg", mtx);
		MtxFilterInfos mfi = CubeUtils.filterMtx(mtx, null, new Context(), false);
		DimensionDefine[] dds = new DimensionDefine[2];
		for (int i = 0; i < 2; i++) {
			DimensionDefine dd = dds[i] = new DimensionDefine();
			dd.setColName(mfi.getDimNames()[i]);
			dd.setBaseConfig(config);
			dd.setMtxNullSlice(mfi.getMtxNullSlice()[i]);
			dd.setMtxHSeries(mfi.getMtxHSeries()[i]);
			dd.setMiddleMap2Filter(mfi.getMiddleMap2Filter()[i]);
			dd.setFilterHSeries(mfi.getMtxFilterHSeries()[i]);
			dd.setFilterMtxSlice(mfi.getMtxFilterSlice()[i]);
			dd.setMiddleHSeries(mfi.getMiddleHSeries()[i]);
			String[] levels = mfi.getMiddleHSeries()[i].getLevelInfo();
			dd.setBottom(levels[levels.length - 1]);
			dd.setMtxSlice(null);
			dd.refreshMtxTopSeries();
			dd.setUsed(true);
		}
		dds[0].setVAnalyzeIndex((byte) 1);
		dds[1].setHAnalyzeIndex((byte) 1);
		config.setDimensionDefine(dds);
		AnalyzeField f = new AnalyzeField("amount");
		f.addType(new AnalyzeType((byte) 1, null));
		f.addType(new AnalyzeType((byte) 0, null));
		config.setAnalyzeFields(new AnalyzeField[] { f });
		return config;
	}

	private static CubeModel model(BaseConfig config) throws Exception {
		return new CubeModel(config) {
			public void dataChanged() {
			}
		};
	}

	private static String row(CellSetEx cs, int r) {
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= cs.getColCount(); c++) {
			sb.append(c > 1 ? "|" : "").append(cs.getCubeCell(r, c).getDispText());
		}
		return sb.toString();
	}

	@Test
	public void cubeNeedsLicence() throws Throwable {
		try {
			model(config());
			fail("a cube without licence");
		} catch (RQException e) {
			assertTrue(e.getMessage().startsWith(EngineMessage.get().getMessage("license.fpNotSupport")));
		}
	}

	// An analysis saved while a dimension's bottom level was unset opens again.
	@Test
	public void unsetBottomReopens() throws Throwable {
		BaseConfig config = config();
		config.getDimensionDefine()[1].setBottom(null);
		File maj = tmp.newFile("a.maj");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(maj));
		config.write(out);
		out.close();
		BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(maj));
		BaseConfig back = new BaseConfig();
		back.read(in, null, false);
		in.close();
		assertEquals("product", back.getDimensionDefine()[1].getColName());
	}

	// A pivot of records grouped by area, summed, then one area expanded to its records.
	@Test
	public void pivotGroupsAndExpands() throws Throwable {
		Table t = new Table(new String[] { "area", "city", "amount" });
		t.newLast(new Object[] { "E", "E1", 10.0 });
		t.newLast(new Object[] { "E", "E2", 5.0 });
		t.newLast(new Object[] { "W", "W1", 7.0 });
		GroupModelConfig c = new GroupModelConfig(t);
		c.setGroupColumns(new String[] { "area" });
		c.setColumnsOrder(new String[] { "city", "amount" });
		c.setCalcFunctions(new String[] { "SUM" }, new String[] { "amount" });
		GroupModel m = new GroupModel(c) {
			public void dataChanged() {
			}
		};
		assertEquals("E|求和||15.0", row(m.getDisplayCellSet(), 1));
		CellSetEx cs = GroupUtils.setCellExpanded(m, 1, 1);
		assertEquals("||E2|5.0", row(cs, 3));
		assertEquals("总计|求和||22.0", row(cs, 5));
		// the total's merged area follows its row on expand and on collapse
		assertEquals(5, cs.getCubeCell(5, 1).getMergedArea().getBeginRow());
		assertEquals(3, GroupUtils.setCellExpanded(m, 1, 1).getCubeCell(3, 1).getMergedArea().getBeginRow());
	}

	// Compute columns of a pivot: each is listed once, and a renamed one keeps its statistic.
	@Test
	public void computeColumnRenameKeepsStatistic() throws Throwable {
		Table t = new Table(new String[] { "area", "amount" });
		t.newLast(new Object[] { "E", 10.0 });
		GroupModelConfig c = new GroupModelConfig(t);
		c.setGroupColumns(new String[] { "area" });
		c.setColumnsOrder(new String[] { "amount" });
		c.addComputeCol("dbl", "amount*2");
		c.addComputeCol("tri", "amount*3");
		assertEquals("[amount, dbl, tri]", java.util.Arrays.toString(c.getOrderedColumns()));
		c.setCalcFunctions(new String[] { "SUM" }, new String[] { "dbl" });
		c.editComputeCol("dbl", "d2", "amount*2");
		assertEquals("[d2]", java.util.Arrays.toString(c.getCalcColumns()));
	}

	// A layer hidden on a dimension stays hidden when its layers are built again from the series.
	@Test
	public void hiddenLayerStaysHidden() throws Throwable {
		Table h = new Table(new String[] { "area", "city" });
		h.newLast(new Object[] { "E", "E1" });
		h.setLevelInfo(new String[] { "area", "city" }, null);
		DimensionDefine dd = new DimensionDefine();
		dd.setHSeries(h, true);
		dd.setOrderedPivotLayers(null);
		dd.getPivotLayer("city").setDisplay(false);
		dd.setOrderedPivotLayers(null);
		assertEquals("[area]", java.util.Arrays.toString(dd.listDispPivotLayers()));
	}

	// A pair with no expressions, as the parse of an empty text gives, reads as text.
	@Test
	public void emptyExpPairReadsAsText() {
		assertEquals(",", ExpPair.toExpPair("").toString());
		assertEquals("a,b,x,y", ExpPair.toExpPair("a,b;x,y").toString());
	}

	// A pivot with a column group computes its matrix, which without a licence is refused, not
	// left half built.
	@Test
	public void pivotWithColumnGroupNeedsLicence() throws Throwable {
		Table t = new Table(new String[] { "area", "prod", "amount" });
		t.newLast(new Object[] { "E", "p1", 10.0 });
		GroupModelConfig c = new GroupModelConfig(t);
		c.setGroupColumns(new String[] { "area", "prod" });
		c.setVerticalGroupCols(new String[] { "prod" });
		c.setCalcFunctions(new String[] { "SUM" }, new String[] { "amount" });
		try {
			GroupUtils.translateConfig(c, new Context());
			fail("a pivot matrix without licence");
		} catch (RQException e) {
			assertTrue(e.getMessage().startsWith(EngineMessage.get().getMessage("license.fpNotSupport")));
		}
	}
}
