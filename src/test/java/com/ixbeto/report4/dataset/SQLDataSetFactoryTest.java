/*
 * Runs SQL and stored-procedure data sets against a shared in-memory H2 table holding the numbers
 * 1 to 5. The Before method creates the table, registers topN as the procedure top_n, and sets a
 * DataSource named db as the context default. The After method drops both, so each test starts
 * from the same five rows. The column helper flattens a one-column data set for comparison.
 */
package com.ixbeto.report4.dataset;

import static org.junit.Assert.*;

import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLDataSetFactoryTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the database between connections. DATABASE_TO_LOWER makes unquoted
	 * names lower case, which is why the column reads back as n.
	 */
	private static final String URL = "jdbc:h2:mem:sqlds;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
	private Connection keep;
	private Context ctx;

	@Before public void numbers() throws Exception {
		// This connection is kept open so the After method can drop the alias and the table with
		// it.
		keep = DriverManager.getConnection(URL, "sa", "");
		// The alias lets SQL call the static topN method below, and H2 passes the current
		// connection as its first argument.
		keep.createStatement().execute("create table t(n int); insert into t values (1),(2),(3),(4),(5);"
				+ "create alias top_n for 'com.ixbeto.report4.dataset.SQLDataSetFactoryTest.topN'");
		DataSource ds = new DataSource();
		ds.setUrl(URL);
		ds.setUser("sa");
		ds.setPassword("");
		ctx = new Context();
		ctx.setConnectionFactory("db", ds);
		ctx.setDefDataSourceName("db");
	}

	@After public void drop() throws Exception {
		keep.createStatement().execute("drop alias top_n; drop table t");
		keep.close();
	}

	/** 存储过程：返回n以内的数 */
	public static ResultSet topN(Connection con, int n) throws SQLException {
		PreparedStatement ps = con.prepareStatement("select n from t where n <= ? order by n");
		ps.setInt(1, n);
		return ps.executeQuery();
	}

	private static Object[] column(DataSet ds) {
		Object[] values = new Object[ds.getRowCount()];
		// Rows are numbered from 1 and getRowData returns a 0-based array, so index 0 is the
		// single column.
		for (int r = 1; r <= values.length; r++) values[r - 1] = ds.getRowData(r)[0];
		return values;
	}

	/** 复杂SQL：宏换入语句，参数表达式的值按类型转换后作为语句参数，起始、结束行是表达式；只取列时没有行 */
	@Test public void sqlTakesMacrosParametersAndRows() {
		CSQLDataSetConfig dsc = new CSQLDataSetConfig();
		dsc.setName("ds1");
		dsc.setSQL("select n from t where ${cond} and n > ? order by n");
		dsc.addParam("@low", (byte) 1);
		dsc.setBeginRow("2");
		dsc.setEndRow("low + 2");
		ctx.setMacroValue("cond", "n < 5");
		ctx.setParamValue("low", "1");
		// The macro makes the condition n < 5 and n > 1, so the query returns 2, 3 and 4. Begin
		// row 2 and end row low + 2 = 3 keep the second and third rows, that is 3 and 4.
		DataSet ds = new SQLDataSetFactory().createDataSet(ctx, dsc, true);
		assertEquals("n", ds.getColName(1));
		assertArrayEquals(new Object[] { 3, 4 }, column(ds));
		assertEquals(0, new SQLDataSetFactory().createDataSet(ctx, dsc, false).getRowCount());
	}

	/** 存储过程的结果集为数据集，输入参数取表达式的值 */
	@Test public void procedureResultSet() {
		ProcDataSetConfig dsc = new ProcDataSetConfig();
		dsc.setName("p");
		dsc.setDataSourceName("db");
		dsc.setSQL("call top_n(?)");
		// The expression 1 + 1 is evaluated to 2, so top_n returns 1 and 2.
		dsc.addParam("1 + 1", (byte) 1, (byte) 0, null);
		assertArrayEquals(new Object[] { 1, 2 }, column(new ProcDataSetFactory().createDataSet(ctx, dsc, true)));
	}
}
