package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.DBSession;
import com.valtavan.dm.Context;
import com.valtavan.ide.dwx.control.run.ListControl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class SheetBrowserTest {
	// A list over an in-memory H2 table, run as the IDE runs it: the browser pages it by the view
	// height (a header row, then 22-pixel detail rows) and a sort reorders the records.
	@Test
	public void runsAndPagesOverH2() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxbrowse");
		con.createStatement().execute("create table EMP(ID int primary key, NAME varchar(20))");
		PreparedStatement ps = con.prepareStatement("insert into EMP values(?,?)");
		for (int i = 1; i <= 25; i++) {
			ps.setInt(1, i);
			ps.setString(2, "n" + i);
			ps.execute();
		}
		DataList dl = new DataList(2, 2);
		((NormalCell) dl.getCell(1, 1)).setValue("Id");
		((RowCell) dl.getRowCell(2)).setLevel(1);
		((NormalCell) dl.getCell(2, 1)).setExpString("ID");
		((NormalCell) dl.getCell(2, 2)).setExpString("NAME");
		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setSQL("select ID, NAME from EMP order by ID");
		sc.setDataSourceName("h2");
		dl.setSeriesConfig(sc);
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, null));

		SheetBrowser sheet = new SheetBrowser("emp.dwx", new ListModel(dl, ctx, true));
		ListControl control = sheet.getControl();
		control.getListModel().setViewHeight(10 * 22);
		control.setPage(1);
		Page page = control.getPage();
		assertEquals(10, page.getRowCount());
		assertEquals("Id", page.getCell(1, 1).getValue());
		assertEquals(9, ((Number) page.getCell(10, 1).getValue()).intValue());

		control.toDownPage();
		assertEquals(11, control.getPage().getStartBandSeq());
		assertEquals(10, ((Number) control.getPage().getCell(1, 1).getValue()).intValue());

		control.getListModel().sort(SheetBrowser.toSortExp(new String[] {"ID"}, new int[] {-1}));
		control.setPage(1);
		assertEquals(25, ((Number) control.getPage().getCell(2, 1).getValue()).intValue());
		con.close();
	}
}
