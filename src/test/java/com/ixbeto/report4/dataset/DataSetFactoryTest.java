/*
 * Builds each kind of data set through its factory and checks column names, types and row values.
 * The source is a config filled in code, a temporary file or an in-memory H2 database. Builtin,
 * XML and text configs are turned into rows by their own factories. The custom config is handed to
 * a factory class named by a string, here ArgsFactory below. Row numbers passed to getRowData
 * start at 1, while the arrays it returns start at 0.
 */
package com.ixbeto.report4.dataset;

import static org.junit.Assert.*;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSetFactoryTest {
	/**
	 * TemporaryFolder gives each test its own folder and deletes it afterwards, so the XML and
	 * text files never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 内建数据集按列类型转换；列名、列类型数组从1开始，getColInfo从0开始；只取列时没有行 */
	@Test
	public void builtinValuesTakeColumnTypes() {
		BuiltinDataSetConfig dsc = new BuiltinDataSetConfig();
		dsc.setName("b");
		dsc.setColNames(new String[] { "region", "amount", "day" });
		dsc.setColTypes(new byte[] { 11, 1, 8 });
		dsc.setValues(new String[][] { { "east", "12", "2024-03-01" }, { "west", "", null } });
		DataSet ds = new BuiltinDataSetFactory().createDataSet(new Context(), dsc, true);
		// getColNames leaves slot 0 empty, so the three names sit at indexes 1 to 3.
		assertEquals(Arrays.asList(null, "region", "amount", "day"), Arrays.asList(ds.getColNames()));
		// Index 2 is amount, and its type code 1 comes out as INTEGER.
		assertEquals(java.sql.Types.INTEGER, ds.getColType()[2]);
		assertEquals("day", ds.getColInfo(2).getColName());
		// Each text value is converted by its column type: "12" becomes Integer 12 and
		// "2024-03-01" becomes a java.sql.Date.
		assertArrayEquals(new Object[] { "east", 12, java.sql.Date.valueOf("2024-03-01") }, ds.getRowData(1));
		// Both the empty string in the integer column and the null in the date column come out as
		// null.
		assertArrayEquals(new Object[] { "west", null, null }, ds.getRowData(2));
		// With retrieve false only the columns are built, so the same config yields zero rows.
		assertEquals(0, new BuiltinDataSetFactory().createDataSet(new Context(), dsc, false).getRowCount());
	}

	/** XML数据集读SaveReport写出的rows文件，字段类型1为数值、2为日期 */
	@Test
	public void xmlFileAsSaveReportWritesIt() throws Exception {
		File f = tmp.newFile("s_xml.xml");
		Files.write(f.toPath(), ("<rows><colname><col>地区</col><col>金额</col><col>日</col></colname>"
				+ "<coltype><col>0</col><col>1</col><col>2</col></coltype>"
				+ "<row><col>华东</col><col>3.50</col><col>2024-01-02</col></row></rows>").getBytes(StandardCharsets.UTF_8));
		XMLDataSetConfig dsc = new XMLDataSetConfig();
		dsc.setName("x");
		dsc.setFileName(f.getPath());
		dsc.setEncoding("UTF-8");
		DataSet ds = new XMLDataSetFactory().createDataSet(new Context(), dsc, true);
		// getColName counts from 1, while getColInfo on the next line counts from 0, so both refer
		// to the second column.
		assertEquals("金额", ds.getColName(2));
		assertEquals(java.sql.Types.DECIMAL, ds.getColInfo(1).getDataType());
		// BigDecimal.equals compares scale, so the value must keep "3.50" as 3.50 and not shorten
		// it to 3.5.
		assertArrayEquals(new Object[] { "华东", new BigDecimal("3.50"), java.sql.Date.valueOf("2024-01-02") },
				ds.getRowData(1));
	}

	/** 文本数据集：首行列名，制表符分隔，空行跳过；读不到文件时报错带数据集名 */
	@Test
	public void txtFileHeaderThenTabbedRows() throws Exception {
		File f = tmp.newFile("s_txt.txt");
		// The header is a,b. The row "1\t" has an empty last field that must survive as "". The
		// blank line is skipped, which leaves two data rows.
		Files.write(f.toPath(), "a\tb\n1\t\n\n2\tx\n".getBytes(StandardCharsets.UTF_8));
		TxtDataSetConfig dsc = new TxtDataSetConfig();
		dsc.setName("t");
		dsc.setFileName(f.getPath());
		DataSet ds = new TxtDataSetFactory().createDataSet(new Context(), dsc, true);
		assertEquals(2, ds.getRowCount());
		assertArrayEquals(new Object[] { "1", "" }, ds.getRowData(1));
		assertArrayEquals(new Object[] { "2", "x" }, ds.getRowData(2));
		dsc.setFileName(new File(tmp.getRoot(), "none.txt").getPath());
		try {
			new TxtDataSetFactory().createDataSet(new Context(), dsc, true);
			fail();
		} catch (ReportError e) {
			// The message must name both the data set and the missing file, so a failing report
			// can be traced to its source.
			assertTrue(e.getMessage(), e.getMessage().contains("t") && e.getMessage().contains("none.txt"));
		}
	}

	/** 工厂：把自定义数据集的参数名、参数值排成两列 */
	public static class ArgsFactory implements IDataSetFactory {
		public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
			CustomDataSetConfig c = (CustomDataSetConfig) dsc;
			// Columns are added in order, so name is column 1 and value is column 2, matching the
			// 1-based setData calls below.
			DataSet ds = new DataSet(c.getName());
			ds.addCol("name");
			ds.addCol("value");
			// Names and values are paired by index, so the value array must be at least as long as
			// the name array.
			for (int i = 0; i < c.getArgNames().length; i++) {
				Row r = ds.addRow();
				r.setData(1, c.getArgNames()[i]);
				r.setData(2, c.getArgValue()[i]);
			}
			return ds;
		}
	}

	/** 自定义数据集交给定义中指定的工厂类；类不是数据集工厂时报错 */
	@Test
	public void customHandsOnToNamedFactory() {
		CustomDataSetConfig dsc = new CustomDataSetConfig();
		dsc.setName("c");
		dsc.setFactoryClass(ArgsFactory.class.getName());
		dsc.setArgNames(new String[] { "xmlInfo" });
		dsc.setArgValues(new String[] { "<a/>" });
		DataSet ds = new CustomDataSetFactory().createDataSet(new Context(), dsc, true);
		assertArrayEquals(new Object[] { "xmlInfo", "<a/>" }, ds.getRowData(1));
		// String is a loadable class that does not implement IDataSetFactory, and the factory must
		// reject it with a ReportError naming the data set.
		dsc.setFactoryClass(String.class.getName());
		try {
			new CustomDataSetFactory().createDataSet(new Context(), dsc, true);
			fail();
		} catch (ReportError e) {
			assertTrue(e.getMessage().contains("c"));
		}
	}

	/** 数据源保存加密后的口令，连接时解密；列出H2表的字段名和类型 */
	@Test
	public void dataSourceConnectsAndListsColumns() throws Exception {
		DataSource ds = new DataSource();
		ds.setDriver("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
		// so the table is still there when DataSource connects.
		ds.setUrl("jdbc:h2:mem:p9ds;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		// The password is stored in encrypted form, and DataSource must decrypt it to reach the
		// database.
		ds.setPassword(PwdUtils.encrypt("s3cret"));
		try (Connection con = java.sql.DriverManager.getConnection(ds.getUrl(), "sa", "s3cret");
				Statement st = con.createStatement()) {
			st.execute("create table sales(region varchar(20), amount int)");
		}
		// H2 folds unquoted names to upper case, hence SALES and the upper-case column names.
		assertEquals(Arrays.asList("REGION", "AMOUNT"), ds.getARQConnect().listColumnNames("SALES", null));
		// Column types come back as strings of java.sql.Types codes.
		assertEquals(Arrays.asList("" + java.sql.Types.VARCHAR, "" + java.sql.Types.INTEGER),
				ds.getARQConnect().listColumnInfo("SALES", 5, "PUBLIC"));
		// When the plain text is stored in place of the encrypted form, getConnection must fail
		// with SQLException.
		ds.setPassword("s3cret");
		try {
			ds.getConnection().close();
			fail();
		} catch (java.sql.SQLException e) {
			// 未加密的口令连不上
		}
	}
}
