package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.Area;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.DBConfig;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogSelectColumns;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.base.SeriesConfigMap;
import com.valtavan.ide.dwx.dialog.DialogSeriesConfig;
import com.valtavan.ide.dwx.dialog.DialogSeriesSQL;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.base.JTabbedGlobal;
import com.valtavan.ide.prjx.base.JTableFile;
import com.valtavan.ide.prjx.dialog.DialogNewCellSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.Connection;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 数据清单：在工程IDE中新建，源序表为内存H2库上的SQL，另存为文件后读回。
 * 要有图形环境，用xvfb-run运行；对话框的show不阻塞，由测试填写后按确定。
 */
public class SheetDwxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Component find(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || !(child instanceof AbstractButton) || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	// File > New > Data list: the SQL of the series dialog gives the list a detail row with one
	// column per field; File > Save asks for a name and writes the list, which reads back.
	@Test
	public void newListFromSqlSavedAndReadBack() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.es", "00090009");
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		final File file = new File(tmp.getRoot(), "emp.dwx");
		final PRJX prjx = PRJX.main0(new String[0]);
		try {
			DBConfig cfg = new DBConfig();
			cfg.setName("demo");
			cfg.setDriver("org.h2.Driver");
			cfg.setUrl("jdbc:h2:mem:dwxnew;DB_CLOSE_DELAY=-1");
			cfg.setUser("sa");
			cfg.setPassword("");
			DataSource ds = new DataSource(cfg);
			GV.dsModel.addElement(ds);
			GV.dsActive = ds;
			Connection con = (Connection) ds.getDBSession().getSession();
			con.createStatement().execute("create table emp(id int, name varchar(20))");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					prjx.setVisible(true);
				}
			});
			new MockUp<Dialog>() {
				@Mock
				void show(Invocation inv) {
					Dialog dlg = inv.getInvokedInstance();
					if (dlg instanceof DialogNewCellSet) {
						((AbstractButton) find(dlg, AbstractButton.class, "Data list")).setSelected(true);
						((AbstractButton) find(dlg, AbstractButton.class, "OK")).doClick();
					} else if (dlg instanceof DialogSeriesConfig) {
						Container p = (Container) find(dlg, JComboBoxEx.class, null).getParent();
						for (Component c : p.getComponents()) {
							if (c instanceof JComboBoxEx && ((JComboBoxEx) c).codeData.contains(Byte.valueOf(SeriesConfigMap.TYPE_SQL))) {
								((JComboBoxEx) c).x_setSelectedCodeItem(Byte.valueOf(SeriesConfigMap.TYPE_SQL));
							}
						}
						((AbstractButton) find(dlg, AbstractButton.class, "配置(E)")).doClick();
						((AbstractButton) find(dlg, AbstractButton.class, "确定(O)")).doClick();
					} else if (dlg instanceof DialogSeriesSQL) {
						JTabbedPane tabs = (JTabbedPane) find(dlg, JTabbedPane.class, null);
						Container syntax = (Container) tabs.getComponentAt(tabs.indexOfTab("语法"));
						((JTextPane) find(syntax, JTextPane.class, null)).setText("select id, name from emp");
						((AbstractButton) find(dlg, AbstractButton.class, "确定(O)")).doClick();
					}
				}
			};
			new MockUp<GM>() {
				@Mock
				File dialogSelectFile(String exts, String dir, String title, String defaultName) {
					return file;
				}
			};
			GMPrjx.executeCmd((short) 5);
			// The sheet becomes the active one on the event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			DataList dl = (DataList) GVPrjx.appSheet.getCellSet();
			assertEquals(2, dl.getColCount());
			GMPrjx.executeCmd(GCPrjx.iFILE_SAVE);
		} finally {
			prjx.dispose();
		}

		DataList back = (DataList) JTableFile.readCellSet(file.getPath());
		assertEquals("ID", back.getCell(2, 1).getExpString());
		assertEquals("NAME", back.getCell(2, 2).getExpString());
		assertEquals(1, back.getRowCell(2).getLevel());
		assertEquals("select id, name from emp", ((SQLSeriesConfig) back.getSeriesConfig()).getSQL());
	}

	// Properties > Group fields with a cell of the group row selected: the fields chosen are set
	// on that row.
	@Test
	public void groupFieldsFromACellOfTheRow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DataList dl = new DataList(3, 2);
		((RowCell) dl.getRowCell(2)).setLevel(1);
		((RowCell) dl.getRowCell(3)).setLevel(2);
		SheetDwx sheet = new SheetDwx("group.dwx", dl);
		GVDwx.dwxEditor = sheet.dwxEditor;
		sheet.dwxControl.setSelectedArea(new Area(2, 1, 2, 1));
		sheet.dwxControl.fireRegionSelect(false);
		new MockUp<GMDwx>() {
			@Mock
			String[] getSeriesConfigFields(ISeriesConfig seriesConfig, Context ctx) {
				return new String[] {"DEPT", "NAME"};
			}
		};
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				DialogSelectColumns dlg = inv.getInvokedInstance();
				dlg.setColumns(new String[] {"DEPT"});
				((AbstractButton) find(dlg, AbstractButton.class, IdeCommonMessage.get().getMessage("button.ok"))).doClick();
			}
		};
		sheet.executeCmd((short) 8213);
		assertEquals("DEPT", ((RowCell) dl.getRowCell(2)).getGroupFields());
		sheet.dispose();
	}
}
