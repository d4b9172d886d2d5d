package com.valtavan.cellset.datalist;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.cellset.series.OuterSeriesConfig;
import com.valtavan.common.DBSession;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.util.CellSetUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A list whose series is a table the caller puts in the context.
	private static ListModel model(DataList dl, String[] fields, Object[][] rows, float viewHeight) {
		return model(dl, fields, rows, viewHeight, false);
	}

	private static ListModel model(DataList dl, String[] fields, Object[][] rows, float viewHeight, boolean edit) {
		Table table = new Table(fields);
		for (int i = 0; i < rows.length; ++i) {
			table.newLast(rows[i]);
		}

		OuterSeriesConfig sc = new OuterSeriesConfig();
		sc.setName("T");
		dl.setSeriesConfig(sc);
		Context ctx = new Context();
		ctx.setParamValue("T", table);
		return viewHeight < 0 ? new ListModel(dl, ctx, edit) : new ListModel(dl, ctx, edit, viewHeight);
	}

	// Header, a detail row bound to the fields and a footer, paged by paper height: the first page
	// takes the header and the records that fit, the last one the rest and the footer.
	@Test
	public void pagesByPaperHeight() {
		DataList dl = new DataList(3, 2);
		((RowCell) dl.getRowCell(2)).setLevel(1);
		dl.getNormalCell(1, 1).setValue("Name");
		dl.getNormalCell(2, 1).setExpString("name");
		dl.getNormalCell(2, 2).setExpString("amount");
		dl.getNormalCell(3, 1).setValue("End");
		ListModel model = model(dl, new String[] {"name", "amount"}, new Object[][] {
			{"a", 1}, {"b", 2}, {"c", 3}, {"d", 4}, {"e", 5}}, -1);
		assertEquals("A2", model.getFocusCell());

		PaperPager pager = model.getPaperPager(4 * 22);
		pager.createPages();
		assertEquals(2, pager.getPageCount());
		Page page = pager.getPage(1);
		assertEquals(3, page.getRowCount());
		assertEquals("d", page.getCell(1, 1).getValue());
		assertEquals(5, ((Number) page.getCell(2, 2).getValue()).intValue());
		assertEquals("End", page.getCell(3, 1).getValue());
	}

	// A two-row detail band whose first column is merged over both rows: paging goes on record by
	// record, so three records fit on two pages of four rows.
	@Test(timeout = 10000)
	public void pagesMergedDetailRows() {
		DataList dl = new DataList(2, 2);
		((RowCell) dl.getRowCell(1)).setLevel(1);
		((RowCell) dl.getRowCell(2)).setLevel(1);
		dl.getNormalCell(1, 1).setRowMergedCount(2);
		dl.getNormalCell(1, 1).setExpString("name");
		dl.getNormalCell(1, 2).setExpString("amount");
		ListModel model = model(dl, new String[] {"name", "amount"}, new Object[][] {
			{"a", 1}, {"b", 2}, {"c", 3}}, -1);

		PaperPager pager = model.getPaperPager(4 * 22);
		pager.createPages();
		assertEquals(2, pager.getPageCount());
		assertEquals("c", pager.getPage(1).getCell(1, 1).getValue());
	}

	// A list opened for editing over a table from the context tracks its records: an edit counts
	// as one modified record.
	@Test
	public void editModeTracksRecords() {
		ListModel model = model(groupedList(), new String[] {"dept", "name"}, DEPTS, -1, true);
		model.modifyRecord(2, "name", "w");
		assertEquals(1, model.getModifiedCount());
	}

	private static DataList groupedList() {
		DataList dl = new DataList(3, 1);
		RowCell header = (RowCell) dl.getRowCell(1);
		header.setLevel(1);
		header.setGroupFields("dept");
		((RowCell) dl.getRowCell(2)).setLevel(2);
		((RowCell) dl.getRowCell(3)).setLevel(1);
		dl.getNormalCell(1, 1).setExpString("dept");
		dl.getNormalCell(2, 1).setExpString("name");
		dl.getNormalCell(3, 1).setValue("sub");
		return dl;
	}

	private static final Object[][] DEPTS = {{"a", "x"}, {"a", "y"}, {"b", "z"}};

	// A group header on dept, the detail and a tail at the group's level: each group shows its
	// header at its first record and its tail after its last one.
	@Test
	public void groupBandsInOutputOrder() {
		ListModel model = model(groupedList(), new String[] {"dept", "name"}, DEPTS, 1000);
		assertEquals(7, model.getBandCount());

		Page page = model.gotoBand(1);
		String[] shown = {"a", "x", "y", "sub", "b", "z", "sub"};
		assertEquals(shown.length, page.getRowCount());
		for (int r = 1; r <= shown.length; ++r) {
			assertEquals(shown[r - 1], page.getCell(r, 1).getValue());
		}
	}

	// A record inserted after the first one joins its group; deleting the only record of a group
	// drops the group with its header and tail.
	@Test
	public void editsKeepTheGroups() {
		ListModel model = model(groupedList(), new String[] {"dept", "name"}, DEPTS, 1000);
		model.insertAfterRecord(1);
		assertEquals(8, model.getBandCount());
		model.deleteRecord(4);
		assertEquals(5, model.getBandCount());
		assertEquals("sub", model.gotoBand(1).getCell(5, 1).getValue());
	}

	// Saving through a dfx: the records go to the dfx's parameter and the dfx writes them with the
	// caller's database session.
	@Test
	public void savesThroughDfx() throws Exception {
		File file = tmp.newFile("save.dfx");
		PgmCellSet dfx = new PgmCellSet(1, 1);
		dfx.getCell(1, 1).setExpString("=connect(\"h2\").execute(\"insert into T values(?)\",recs.len())");
		CellSetUtil.writeCellSet(file.getPath(), dfx, CellSetUtil.Mode_Normal);
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dfxsave");
		con.createStatement().execute("create table T(N int)");

		DfxUpdateProperty up = new DfxUpdateProperty();
		up.setDFX(file.getPath());
		up.setParam("recs");
		DataList dl = groupedList();
		dl.setUpdateProperty(up);
		ListModel model = model(dl, new String[] {"dept", "name"}, DEPTS, -1);
		model.getContext().setDBSession("h2", new DBSession(con, null));
		model.update(true);

		ResultSet rs = con.createStatement().executeQuery("select N from T");
		rs.next();
		assertEquals(3, rs.getInt(1));
		con.close();
	}
}
