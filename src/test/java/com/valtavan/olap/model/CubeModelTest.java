package com.valtavan.olap.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.MatrixFileTest;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.TableMatrix;
import com.valtavan.resources.EngineMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// A cube over a matrix group: region (area, city) down the rows, product across, amount summed
// and counted. No licence exists, so the numeric matrix the licensed path would compute is put in
// place by the tests (built past the licence check); computing it here refuses.
public class CubeModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Dimension dim(String name, String[] levels, Object[][] rows) {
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

	// region (E1, E2, W1) by product, amount summed and counted, as the licensed path computes it
	public static void putMatrix(BaseConfig config) throws Exception {
		Constructor<NumericMatrix> c = NumericMatrix.class.getDeclaredConstructor(int[].class, String[].class,
				char[].class, double[].class);
		c.setAccessible(true);
		NumericMatrix nm = c.newInstance(new int[] { 3, 2 }, new String[] {
				AnalyzeType.getFieldString((byte) 1, "amount"), AnalyzeType.getFieldString((byte) 0, "amount") },
				new char[] { '1', '0' }, new double[] { 10, 1 });
		Table t = new Table(new String[] { "r", "p", "amount" });
		Object[][] rows = { { 1, 1, 10.0 }, { 1, 1, 20.0 }, { 2, 1, 5.0 }, { 3, 2, 7.0 }, { 1, 2, 1.0 } };
		for (Object[] r : rows) t.newLast(r);
		nm.plus(t, new Expression[] { new Expression("r"), new Expression("p") }, null,
				new Expression[] { new Expression("amount"), new Expression("amount") }, "a", new Context());
		config.middleMatrix = nm;
		config.nMatrix = nm;
	}

	private static CubeModel model(BaseConfig config) throws Exception {
		return new CubeModel(config) {
			public void dataChanged() {
			}
		};
	}

	/** The cube of these tests with its matrix in place (past the licence check), for the web views' tests */
	public static CubeModel licensedCube(TemporaryFolder folder) throws Throwable {
		CubeModelTest t = new CubeModelTest();
		t.tmp = folder;
		BaseConfig config = t.config();
		putMatrix(config);
		return model(config);
	}

	private static String row(CellSetEx cs, int r) {
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= cs.getColCount(); c++) {
			sb.append(c > 1 ? "|" : "").append(cs.getCubeCell(r, c).getDispText());
		}
		return sb.toString();
	}

	@Test
	public void cubeSumsAndCountsMembers() throws Throwable {
		BaseConfig config = config();
		putMatrix(config);
		CellSetEx cs = model(config).getDisplayCellSet();
		assertEquals("|p1|p1|p2|p2|总计|总计", row(cs, 1));
		assertEquals("|求和|计数|求和|计数|求和|计数", row(cs, 3));
		assertEquals("E|35|3|1|1|36|4", row(cs, 5));
		assertEquals("W|||7|1|7|1", row(cs, 6));
		assertEquals("总计|35|3|8|2|43|5", row(cs, 7));
		// the product header spans its two measures; the cell id finds the same cell
		assertEquals(2, cs.getCubeCell(1, 2).getMergedArea().getEndCol() - 1);
		assertEquals(cs.getCubeCell(5, 2), cs.getCell("B5"));
	}

	// The cube exported to a workbook: values as numbers, merged headers as regions.
	@Test
	public void cubeExportsToExcel() throws Throwable {
		BaseConfig config = config();
		putMatrix(config);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new ExcelOLAP(model(config).getDisplayCellSet()).saveTo(bos);
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bos.toByteArray())).getSheetAt(0);
		assertEquals(35, sheet.getRow(4).getCell(1).getNumericCellValue(), 0);
		assertEquals("p1", sheet.getRow(0).getCell(1).getStringCellValue());
		assertTrue(sheet.getNumMergedRegions() > 0);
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

	// Expanding an area lists its cities with a subtotal; a saved analysis keeps the expansion.
	@Test
	public void expandAreaShowsCitiesAndSubtotal() throws Throwable {
		BaseConfig config = config();
		putMatrix(config);
		CubeModel model = model(config);
		CellSetEx cs = GroupUtils.setCellExpanded(model, 5, 1);
		assertEquals("E|E1|30|2|1|1|31|3", row(cs, 5));
		assertEquals("E|E2|5|1|||5|1", row(cs, 6));
		assertEquals("E汇总|E汇总|35|3|1|1|36|4", row(cs, 7));
		assertEquals("W|W|||7|1|7|1", row(cs, 8));
		assertEquals(6, cs.getCubeCell(5, 1).getMergedArea().getEndRow());

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		config.write(out);
		out.close();
		BaseConfig.setMTX_ROOT_PATH(tmp.getRoot() + "/");
		BaseConfig back = new BaseConfig();
		back.read(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())), null, false);
		putMatrix(back);
		assertEquals("E|E2|5|1|||5|1", row(model(back).getDisplayCellSet(), 6));
	}

	// A calculated type from the formula setting, and a share of the areas.
	@Test
	public void formulaAndShareComputed() throws Throwable {
		String[] funcs = AnalyzeType.CALC_FUNCS, names = AnalyzeType.CALC_NAMES, exps = AnalyzeType.CALC_EXPS;
		String[][] fields = AnalyzeType.CALC_FIELDS;
		try {
			AnalyzeType.setFormulars("MEAN:均值:sum,count:sum/count");
			BaseConfig config = config();
			AnalyzeField f = config.getAnalyzeFields()[0];
			f.addType(new AnalyzeType((byte) 10, "均值"));
			AnalyzeValue share = new AnalyzeValue();
			share.setExp(AnalyzeValue.ZHAN_BI);
			share.setTitle("占比");
			share.setDimensionDefine(config.getDim("region"));
			share.setLayers(new String[] { "area" }, new String[] { AnalyzeValue.ALL_LAYER });
			AnalyzeType sum = f.getTypes()[0];
			sum.setValues(new AnalyzeValue[] { sum.getValues()[0], share });
			config.setAnalyzeFields(config.getAnalyzeFields());
			putMatrix(config);
			CellSetEx cs = model(config).getDisplayCellSet();
			assertEquals("|求和|求和|计数|均值|求和|求和|计数|均值|求和|求和|计数|均值", row(cs, 3));
			assertEquals("E|35|1|3|11.7|1|0.1|1|1|36|0.8|4|9", row(cs, 5));
		} finally {
			AnalyzeType.CALC_FUNCS = funcs;
			AnalyzeType.CALC_NAMES = names;
			AnalyzeType.CALC_FIELDS = fields;
			AnalyzeType.CALC_EXPS = exps;
		}
	}

	// The related chart of the cube: products as categories, areas as series, drawn as an image
	// with a drill link on each bar.
	@Test
	public void relatedChartDrawn() throws Throwable {
		BaseConfig config = config();
		putMatrix(config);
		Sequence cmds = OlapChartUtils.processChart(null, config.getRelationChart(), config, new Context(), false);
		StringBuffer link = new StringBuffer();
		byte[] jpeg = OlapChartUtils.getImageBytesAndLink(cmds, link, 400, 300);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(400, image.getWidth());
		assertTrue(link.toString(), link.indexOf("title=\"p2 W 7.0\"") > 0);
		assertTrue(link.toString(), link.indexOf("cdn=product&amp;sdn=region") > 0);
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
	}
}
