/*
 * Tests of JTableValue: how it lists a Ralnetia data source's connection, and that records from
 * two tables with equal fields come back with their values after being set for editing. The second
 * test starts the project IDE with PRJXTest.start, which skips without a display, and disposes it
 * in finally.
 */
package com.valtavan.ide.prjx.base;

import static org.junit.Assert.assertEquals;

import com.valtavan.common.DBSession;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PRJXTest;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 值表格显示多维数据库数据源的连接方式：名称与RalnetiaConfig的PLUGIN_TYPE一致。
 * 值表格要有图形环境，用xvfb-run运行
 */
public class JTableValueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void olapSourceShowsItsConnectionKind() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RalnetiaConfig config = new RalnetiaConfig();
		config.setName("olap");
		config.setServerIP("localhost");
		JTableValue table = new JTableValue();
		table.setValue(new DBObject(new DBSession(null, config)));
		// Row 3 holds the connection kind: its name in column 0, its value in column 1.
		assertEquals("OrbPluginType", table.getValueAt(3, 0));
		assertEquals("TCPIP", table.getValueAt(3, 1));
	}

	@Test
	public void editedRecordsOfTwoStructuresKeepTheirFields() throws Throwable {
		// Starts the IDE with its configuration in the temporary folder.
		PRJX prjx = PRJXTest.start(tmp.getRoot());
		try {
			Sequence pmt = new Sequence();
			pmt.add(new Table(new String[] {"name", "qty"}).newLast(new Object[] {"a", 1}));
			pmt.add(new Table(new String[] {"name", "qty"}).newLast(new Object[] {"b", 2}));
			JTableValue table = new JTableValue();
			table.setValue(pmt, true);
			// Rows are added asynchronously; this waits up to 250 times 20 ms, 5 seconds, for
			// both.
			for (int i = 0; i < 250 && table.getRowCount() < 2; i++) Thread.sleep(20);
			Sequence edited = (Sequence) table.getValue(true);
			// Positions start at 1, so get(2) is the second record, b with qty 2.
			assertEquals("b", ((Record) edited.get(2)).getFieldValue("name"));
			assertEquals(2, ((Record) edited.get(2)).getFieldValue("qty"));
		} finally {
			prjx.dispose();
		}
	}
}
