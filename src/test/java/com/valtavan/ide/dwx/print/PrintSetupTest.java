/*
 * Checks that the page setup dialog changes the pagination. A list of eight columns, with only the
 * first filled, runs over 60 H2 records through ListModel. PageBuilder counts its column strips
 * before and after the dialog switches to landscape. The dialog's buttons are found by their
 * localized text.
 */
package com.valtavan.ide.dwx.print;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.DBSession;
import com.valtavan.dm.Context;
import com.valtavan.ide.dwx.dialog.DialogPrintSetup;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.Test;

public class PrintSetupTest {
	/**
	 * A matching button is clicked and not searched further. Any other container is searched
	 * recursively.
	 */
	private static void click(Container c, String key) {
		String text = IdeDwxMessage.get().getMessage(key);
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
			} else if (child instanceof Container) {
				click((Container) child, key);
			}
		}
	}

	// A list of eight columns run over 60 records prints on two column strips in portrait; set to
	// landscape in the page setup it fits one strip, and the second page goes on with the records
	// where the first one stopped.
	@Test
	public void landscapeSetupRepaginates() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:dwxprint");
		con.createStatement().execute("create table EMP(ID int primary key)");
		// The 60 records make more than one page, so there is a second page to check below.
		for (int i = 1; i <= 60; i++) con.createStatement().execute("insert into EMP values(" + i + ")");
		DataList dl = new DataList(2, 8);
		((NormalCell) dl.getCell(1, 1)).setValue("Id");
		((RowCell) dl.getRowCell(2)).setLevel(1);
		((NormalCell) dl.getCell(2, 1)).setExpString("ID");
		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setSQL("select ID from EMP order by ID");
		sc.setDataSourceName("h2");
		dl.setSeriesConfig(sc);
		Context ctx = new Context();
		ctx.setDBSession("h2", new DBSession(con, null));
		ListModel model = new ListModel(dl, ctx, true);
		// The page count is requested before the strip count is read.
		PageBuilder pb = new PageBuilder(model.getDataList(), dl.getPrintSetup(), null, ctx);
		pb.getPageCount();
		assertEquals(2, pb.getXPageCount());

		DialogPrintSetup dlg = new DialogPrintSetup();
		dlg.setPrintSetup(dl.getPrintSetup());
		click(dlg, "dialogprintsetup.landscape");
		click(dlg, "button.ok");
		// OK_OPTION confirms that the OK button closed the dialog with the landscape setting kept.
		assertEquals(JOptionPane.OK_OPTION, dlg.getOption());
		pb = new PageBuilder(model.getDataList(), dlg.getPrintSetup(), null, ctx);
		pb.getPageCount();
		assertEquals(1, pb.getXPageCount());
		DataList first = pb.getDataList(0), second = pb.getDataList(1);
		assertEquals("Id", first.getCell(1, 1).getValue());
		int last = Integer.parseInt(String.valueOf(first.getCell(first.getRowCount(), 1).getValue()));
		// The second page starts with a record, not the header. If the first page ended at 40, its
		// first cell is 41.
		assertEquals(String.valueOf(last + 1), String.valueOf(second.getCell(1, 1).getValue()));
		con.close();
	}
}
