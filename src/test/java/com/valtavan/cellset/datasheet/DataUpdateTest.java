/*
 * Integration test against an in-memory H2 table. Rows are read through an SQL series into an
 * updatable table, and one row is edited, one deleted and one inserted. A DataUpdate is then taken
 * from a sheet engine and applied, and the resulting table rows are compared as text.
 */
package com.valtavan.cellset.datasheet;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.FieldUpdateProperty;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSession;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.UPTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DataUpdateTest {
	// The sheet's update setting writes the edited, new and deleted records back to the table
	// through parameterized statements.
	@Test
	public void writesEditsBack() throws Exception {
		// The in-memory database named dataupdate exists while this connection is open, and it is
		// closed at the end of the test.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dataupdate");
		Statement st = con.createStatement();
		st.execute("create table T(ID int primary key, NAME varchar(10))");
		st.execute("insert into T values (1, 'a'), (2, 'b')");
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, new DBConfig()));
		ctx.setDefDBsessionName("h2");

		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setSQL("select ID, NAME from T order by ID");
		// The series result is cast to UPTable so that the edits below can be made on it.
		UPTable t = (UPTable) sc.calc(ctx, true);
		// The quote inside b'2 would break a statement built by pasting text, and the expected
		// 2b'2 shows it is stored whole.
		t.getRecord(2).set("NAME", "b'2");
		// Deleting record 1 leaves only the ID 2 row, so the record added by insert(0) is then
		// reached as record 2.
		t.delete(1);
		t.insert(0);
		Record r = t.getRecord(2);
		r.set("ID", 3);
		r.set("NAME", "c");

		DataUpdate du = new DataUpdate();
		du.setTableName("T");
		// The byte arrays give each field's data type for binding its value.
		du.setFieldUpdateProperties(new FieldUpdateProperty[] {
			new FieldUpdateProperty("ID", true, null, null, new byte[] {Types.DT_INT}),
			new FieldUpdateProperty("NAME", false, null, null, new byte[] {Types.DT_STRING})});
		DataSheet sheet = new DataSheet(1, 1);
		sheet.setDataUpdates(new DataUpdate[] {du});
		new SheetEngine(sheet, ctx).getDataUpdates()[0].update(ctx, t, true);

		ResultSet rs = con.createStatement().executeQuery("select ID, NAME from T order by ID");
		StringBuffer rows = new StringBuffer();
		while (rs.next()) {
			rows.append(rs.getInt(1)).append(rs.getString(2)).append(';');
		}
		// Row 1 is gone, row 2 carries the new name and row 3 has been added, all in ID order.
		assertEquals("2b'2;3c;", rows.toString());
		con.close();
	}
}
