/*
 * Checks DBSession against an in-memory H2 database built from a DBConfig. The config's session
 * factory gives a session whose JDBC connection is used directly. SQLTool.setObject binds strings,
 * numbers and nulls by type code into an insert, and a query reads the row back. Closing the
 * session closes the connection. A second test checks when getField wraps names in backticks.
 */
package com.valtavan.common;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class DBSessionTest {
	private static DBConfig h2(String name) {
		DBConfig cfg = new DBConfig();
		cfg.setName(name);
		cfg.setDriver("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// and the name keeps each test's database apart.
		cfg.setUrl("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		cfg.setUser("sa");
		cfg.setPassword("");
		return cfg;
	}

	// DMServlet registers new DBSessionFactory(dbCfg); callers take the Connection from the session
	// and bind values through SQLTool.setObject.
	@Test
	public void factoryOpensH2AndRunsParameterisedQuery() throws Exception {
		DBSession dbs = h2("demo").createSessionFactory().getSession();
		Connection con = (Connection)dbs.getSession();
		con.createStatement().execute("create table emp(id int, name varchar(20), hired date, pay decimal(10,2))");
		PreparedStatement ins = con.prepareStatement("insert into emp values(?,?,?,?)");
		// The type code converts the text 7 and 2024-03-01 to an integer and a date, as the later
		// query shows.
		SQLTool.setObject(0, ins, 1, "7", Types.DT_INT);
		SQLTool.setObject(0, ins, 2, "李", Types.DT_STRING);
		SQLTool.setObject(0, ins, 3, "2024-03-01", Types.DT_DATE);
		SQLTool.setObject(0, ins, 4, 12.5, Types.DT_DECIMAL);
		ins.executeUpdate();
		SQLTool.setObject(0, ins, 1, 8, (byte)(Types.DT_INT + 50));
		// Nulls are bound for string, date and default type codes, and the second insert must
		// still succeed.
		SQLTool.setObject(0, ins, 2, null, Types.DT_STRING);
		SQLTool.setObject(0, ins, 3, null, Types.DT_DATE);
		SQLTool.setObject(0, ins, 4, null, Types.DT_DEFAULT);
		ins.executeUpdate();

		PreparedStatement q = con.prepareStatement("select name, hired, pay from emp where id=?");
		// Binding 7 as text finds the first row, and the assertFalse below shows the row with id 8
		// does not match.
		SQLTool.setObject(0, q, 1, "7", Types.DT_INT);
		ResultSet rs = q.executeQuery();
		assertTrue(rs.next());
		assertEquals("李", rs.getString(1));
		assertEquals(java.sql.Date.valueOf("2024-03-01"), rs.getDate(2));
		assertEquals(0, new java.math.BigDecimal("12.5").compareTo(rs.getBigDecimal(3)));
		assertFalse(rs.next());

		dbs.close();
		assertTrue(con.isClosed());
	}

	@Test
	public void fieldIsQuotedOnlyWhenTheSourceAddsTilde() {
		DBConfig cfg = h2("q");
		// No connection is needed because getField reads only the config.
		DBSession dbs = new DBSession(null, cfg);
		assertEquals("NAME", dbs.getField("NAME"));
		cfg.setAddTilde(true);
		cfg.setDBType(DBTypes.MYSQL);
		// With addTilde set and the MySQL type, the name comes back wrapped in backticks.
		assertEquals("`NAME`", dbs.getField("NAME"));
	}
}
