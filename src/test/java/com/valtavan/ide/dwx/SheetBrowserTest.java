package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.FieldUpdateProperty;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.datalist.TableUpdateProperty;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.DBSession;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.ide.dwx.control.run.ListControl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class SheetBrowserTest {
	// A list over EMP(ID, NAME) of an in-memory H2 database, 25 records, saved back to EMP by ID,
	// run as the IDE runs it.
	private static SheetBrowser browse(Connection con) throws Exception {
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
		TableUpdateProperty up = new TableUpdateProperty();
		up.setTableName("EMP");
		up.setFieldUpdateProperties(new FieldUpdateProperty[] {
			new FieldUpdateProperty("ID", true, null, null, new byte[] {Types.DT_INT}),
			new FieldUpdateProperty("NAME", false, null, null, new byte[] {Types.DT_STRING})});
		dl.setUpdateProperty(up);
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, null));
		ctx.setDefDBsessionName("h2");
		return new SheetBrowser("emp.dwx", new ListModel(dl, ctx, true));
	}

	// The browser pages the list by the view height (a header row, then 22-pixel detail rows) and
	// a sort reorders the records.
	@Test
	public void runsAndPagesOverH2() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxbrowse");
		SheetBrowser sheet = browse(con);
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

	// Operate > Reset after a sort and an edit brings back the retrieved records, in their order,
	// without the edit.
	@Test
	public void resetBringsBackTheRetrievedRecords() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxreset");
		SheetBrowser sheet = browse(con);
		ListModel model = sheet.getControl().getListModel();
		model.sort("ID:-1");
		model.modifyRecord(1, "NAME", "x");
		sheet.executeCmd(GCDwx.iRUN_RESET);
		assertEquals(25, model.getRecordCount());
		assertEquals(1, ((Number) model.getRecord(1).getFieldValue("ID")).intValue());
		assertEquals("n25", model.getRecord(25).getFieldValue("NAME"));
		con.close();
	}

	// Operate > Retrieve shows the first page from the header, as the view opens; when the table
	// has no record any more, no record of the page shown before stays.
	@Test
	public void retrieveShowsTheNewFirstPage() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxnone");
		SheetBrowser sheet = browse(con);
		ListControl control = sheet.getControl();
		con.createStatement().execute("delete from EMP where ID > 3");
		sheet.executeCmd(GCDwx.iRUN_RETRIEVE);
		assertEquals("Id", control.getPage().getCell(1, 1).getValue());
		assertEquals(3, ((Number) control.getPage().getCell(4, 1).getValue()).intValue());
		con.createStatement().execute("delete from EMP");
		sheet.executeCmd(GCDwx.iRUN_RETRIEVE);
		Page page = control.getPage();
		for (int r = 1; r <= page.getRowCount(); r++) assertEquals(null, page.getCell(r, 2).getValue());
		con.close();
	}

	// Save, then Save again after another edit: the second save sends only the new edit, so a
	// change made in the table meanwhile stays.
	@Test
	public void secondSaveSendsOnlyNewEdits() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxsave");
		SheetBrowser sheet = browse(con);
		ListModel model = sheet.getControl().getListModel();
		model.modifyRecord(2, "NAME", "Bob");
		assertTrue(sheet.save());
		con.createStatement().execute("update EMP set NAME = 'Ext' where ID = 2");
		model.modifyRecord(5, "NAME", "Eve");
		assertTrue(sheet.save());
		ResultSet rs = con.createStatement().executeQuery("select NAME from EMP where ID in (2, 5) order by ID");
		rs.next();
		assertEquals("Ext", rs.getString(1));
		rs.next();
		assertEquals("Eve", rs.getString(1));
		con.close();
	}

	// A new record whose key is still empty is left out of a save; the edits after it are saved.
	@Test
	public void saveSkipsARecordWithoutKey() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxnokey");
		SheetBrowser sheet = browse(con);
		ListModel model = sheet.getControl().getListModel();
		model.insertAfterRecord(1);
		model.modifyRecord(5, "NAME", "Eve");
		assertTrue(sheet.save());
		ResultSet rs = con.createStatement().executeQuery("select NAME from EMP where ID = 4");
		rs.next();
		assertEquals("Eve", rs.getString(1));
		con.close();
	}
}
