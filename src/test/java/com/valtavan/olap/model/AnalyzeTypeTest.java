package com.valtavan.olap.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.Test;

public class AnalyzeTypeTest {
	private static String names(Vector v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.size(); i++) sb.append(i > 0 ? "," : "").append(((AnalyzeType) v.get(i)).getName());
		return sb.toString();
	}

	// A measure kept with sum and count offers those two and the average; each original
	// statistic reads the field the matrix group writes for its calc type, and the average is
	// computed from the base statistics.
	@Test
	public void measureOffersStatisticsItsMatrixKeeps() throws Exception {
		Vector v = AnalyzeType.translateType(new byte[] { 1, 0 });
		assertEquals("求和,计数,平均", names(v));
		AnalyzeField f = new AnalyzeField("sales");
		f.addType((AnalyzeType) v.get(0));
		f.addType((AnalyzeType) v.get(2));
		Measure m = new Measure();
		m.setTitle("sales");
		m.setCalcTypes(new byte[] { 1 });
		assertEquals(MtxUtil.splitMeasureTitles(new Measure[] { m }, true)[0], f.getTypes()[0].getFieldString());

		AnalyzeType avg = f.getType("平均");
		Context c = new Context();
		for (String field : avg.getCalcFields()) {
			byte t = AnalyzeType.getBaseType(field);
			c.setParamValue(field, t == 1 ? 10.0 : 4.0);
			assertEquals(t, AnalyzeType.getOriginTypeByCode(AnalyzeType.getBaseCode(field)));
		}
		assertEquals(2.5, ((Number) new Expression(avg.getCalcExp()).calculate(c)).doubleValue(), 0);

		// a saved analysis reads back with its types and their base values
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		f.write(out);
		out.close();
		AnalyzeField back = new AnalyzeField();
		back.read(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertArrayEquals(new String[] { "sum", "count" }, back.getType("平均").getCalcFields());
		assertSame(back.getTypes()[0], back.getTypes()[0].getValue(null).getParent());
	}

	// Formulas from the web configuration replace the built-in calculated statistics.
	@Test
	public void configuredFormulasReplaceTheDefaults() {
		String[] funcs = AnalyzeType.CALC_FUNCS, names = AnalyzeType.CALC_NAMES, exps = AnalyzeType.CALC_EXPS;
		String[][] fields = AnalyzeType.CALC_FIELDS;
		try {
			AnalyzeType.setFormulars("MID:中值:max,min:(max+min)/2");
			assertEquals("最小,最大,中值", names(AnalyzeType.translateType(new byte[] { 62, 63 })));
			assertEquals("MID", AnalyzeType.getFuncByName("中值"));
		} finally {
			AnalyzeType.CALC_FUNCS = funcs;
			AnalyzeType.CALC_NAMES = names;
			AnalyzeType.CALC_FIELDS = fields;
			AnalyzeType.CALC_EXPS = exps;
		}
	}
}
