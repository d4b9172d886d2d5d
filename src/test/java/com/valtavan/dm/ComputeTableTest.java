/*
 * Builds an in-memory H2 database, sets up a ComputeTable on EMP and evaluates its generated
 * expression to check filtering, ordering and foreign-key switching.
 */
package com.valtavan.dm;

import static org.junit.Assert.assertEquals;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSession;
import com.valtavan.expression.Expression;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class ComputeTableTest {
	// The expression of a computed table queries with its parameters and switches the foreign key
	// to the records of the main table.
	@Test
	public void expressionQueriesAndSwitchesForeignKey() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:computetable");
		con.createStatement().execute("create table DEPT(DID int, DNAME varchar(10));"
				+ "insert into DEPT values (1, 'sales'), (2, 'tech');"
				+ "create table EMP(ID int, DEPT int, SAL int);"
				+ "insert into EMP values (1, 2, 100), (2, 1, 300), (3, 2, 50)");
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, new DBConfig()));
		ctx.setParamValue("minsal", 60);
		// dept holds the DEPT rows keyed by DID, the target that EMP's DEPT values are switched
		// to.
		ctx.setParamValue("dept", new Expression(ctx, "h2.query(\"select * from DEPT\").primary(DID)").calculate(ctx));

		ComputeTable ct = new ComputeTable();
		ct.setDbName("h2");
		ct.setTableName("EMP");
		ct.setNormalNames(new String[] {"ID", "DEPT", "SAL"});
		ct.setWhere("SAL>?");
		// The single ? in the where clause takes minsal, 60, so only the employee with SAL 50 is
		// dropped.
		ct.setParams(new String[] {"minsal"});
		// With -1 the rows come back by SAL descending: record 1 is ID 2 with SAL 300 and DEPT 1,
		// record 2 is ID 1 with SAL 100 and DEPT 2.
		ct.setOrderBys(new String[] {"SAL"}, new int[] {-1});
		ct.setFkNamesSwitch(new String[] {"DEPT"});
		ct.setMainSeriesSwitch(new String[] {"dept"});
		ct.setPrimarys(new String[] {"ID"});
		Table t = (Table)new Expression(ctx, ct.getExpression()).calculate(ctx);
		assertEquals(2, t.length());
		assertEquals(2, t.getRecord(1).getFieldValue("ID"));
		// The DEPT field now holds the DEPT record itself rather than the number 1.
		assertEquals("sales", ((Record)t.getRecord(1).getFieldValue("DEPT")).getFieldValue("DNAME"));
		assertEquals("tech", ((Record)t.getRecord(2).getFieldValue("DEPT")).getFieldValue("DNAME"));
		con.close();
	}
}
