/*
 * Checks small user-model pieces: how ByteMap's put and add behave, and how Context falls back to
 * the static initial context. It also checks value conversion in Types, copying and record round
 * trips of data set configs, and the extend edit style record. Context.setInitCtx stores static
 * state shared by all tests, so the After method resets it.
 */
package com.ixbeto.report4.usermodel;

import static org.junit.Assert.*;

import com.ixrotor.flexdesigner.vo.ExtendEditStyle;

import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

public class UserModelTest {

	@After
	public void clearInitCtx() {
		// Without this reset, the initial context set in one test would leak into later ones.
		Context.setInitCtx(null);
	}

	/** SaveReport先put表达式，图片格再add同一键；取值应是后加的。put null删除键 */
	@Test
	public void byteMapPutReplacesAddAppends() {
		IByteMap bm = new ByteMap();
		bm.put((byte) 40, "a");
		// put replaces the value under an existing key, so the size stays 1.
		bm.put((byte) 40, "b");
		assertEquals(1, bm.size());
		// add appends a second entry with the same key, and get then returns the newest one.
		bm.add((byte) 40, "c");
		assertEquals(2, bm.size());
		assertEquals("c", bm.get((byte) 40));
		bm.put((byte) 100, "x");
		// put with null removes the key, while add with null, further below, keeps it.
		bm.put((byte) 100, null);
		assertFalse(bm.containsKey((byte) 100));
		bm.add((byte) -110, null);
		assertTrue(bm.containsKey((byte) -110));
	}

	/** 新建的计算环境从初始环境取数据源和缺省数据源名，自己的设置优先 */
	@Test
	public void contextFallsBackToInitContext() {
		Context init = new Context();
		IConnectionFactory cf = new IConnectionFactory() {
			public Connection getConnection() {
				return null;
			}
		};
		init.setConnectionFactory("demo", cf);
		init.setDefDataSourceName("demo");
		init.setParamValue("p", "1");
		Context.setInitCtx(init);
		Context ctx = new Context();
		// Connection factories and the default data source name come from the initial context
		// until they are set locally.
		assertSame(cf, ctx.getConnectionFactory("demo"));
		assertEquals("demo", ctx.getDefDataSourceName());
		ctx.setDefDataSourceName("other");
		assertEquals("other", ctx.getDefDataSourceName());
		assertNull(ctx.getConnectionFactory("none"));
		// getParamValue does not inherit parameter values. Only getParamMap(true) merges in the
		// initial context's parameters.
		assertNull(ctx.getParamValue("p"));
		ctx.setParamValue("q", "2");
		assertEquals("1", ctx.getParamMap(true).get("p"));
		assertFalse(ctx.getParamMap(false).containsKey("p"));
	}

	@Test
	public void properDataByType() {
		// The text is trimmed before parsing, so " 12" gives 12, and null input gives null.
		assertEquals(Integer.valueOf(12), Types.getProperData(com.valtavan.common.Types.DT_INT, " 12"));
		assertEquals(java.sql.Date.valueOf("2020-01-31"), Types.getProperData(com.valtavan.common.Types.DT_DATE, "2020-01-31"));
		assertEquals("a", Types.getProperData(com.valtavan.common.Types.DT_STRING, "a"));
		assertNull(Types.getProperData(com.valtavan.common.Types.DT_INT, null));
		assertEquals(com.valtavan.common.Types.DT_DECIMAL, Types.getTypeBySQLType(java.sql.Types.NUMERIC));
		assertEquals(com.valtavan.common.Types.DT_DEFAULT, Types.getTypeBySQLType(java.sql.Types.BLOB));
	}

	/** 深度复制带上派生类的定义；公共部分的字节记录可读回 */
	@Test
	public void dataSetConfigCopies() throws Exception {
		ProcDataSetConfig p = new ProcDataSetConfig();
		p.setName("ds");
		p.setSQL("{call q(?)}");
		p.addParam("@a", (byte) 1, (byte) 0, "");
		ProcDataSetConfig c = (ProcDataSetConfig) p.deepClone();
		assertEquals("{call q(?)}", c.getSQL());
		assertEquals("@a", c.getParamExp(0));
		// The clone has its own parameter list, so adding to it leaves the original at one
		// parameter.
		c.addParam("@b", (byte) 1, (byte) 0, "");
		assertEquals(1, p.getParamCount());

		p.setColTitles(new String[] { "x", null });
		SQLDataSetConfig s = new SQLDataSetConfig();
		// A SQL config reads the common part of a procedure config's record, including a null
		// column title.
		s.fillRecord(p.serialize());
		assertEquals("ds", s.getName());
		assertArrayEquals(new String[] { "x", null }, s.getColTitles());
	}

	/** 扩展编辑风格的字节记录经report4.util的记录类读回 */
	@Test
	public void extendEditStyleRecord() throws Exception {
		ExtendEditStyle ees = new ExtendEditStyle();
		ees.setEditProps("{a:1}");
		ExtendEditStyle back = new ExtendEditStyle();
		back.fillRecord(ees.serialize());
		assertEquals("{a:1}", back.getEditProps());
		// A null edit property must read back as null, not as an empty string.
		ees.setEditProps(null);
		back.fillRecord(ees.serialize());
		assertNull(back.getEditProps());
	}
}
