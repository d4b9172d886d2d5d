/*
 * Opens the inner config dialog on an OLAP config, edits the port and switches the type to MySQL.
 * It checks which fields show and which config class verify leaves in the dialog's config field.
 */
package com.valtavan.ide.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBTypes;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.ide.common.DataSourceListModel;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * The data source editor edits an OLAP data source with the settings of the middle tier, and a
 * JDBC type with the JDBC settings. Needs a display (xvfb-run).
 */
public class DialogDataSourceTest {
	@Test
	public void olapTypeEditsTheMiddleTierSettings() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DialogDataSource list = new DialogDataSource(new DataSourceListModel());
		RalnetiaConfig olap = new RalnetiaConfig();
		olap.setName("olap");
		olap.setOlapServer("localhost:1423");
		olap.setUser("system");
		// DialogDBConfig is an inner class, so it is created through the outer list dialog.
		DialogDataSource.DialogDBConfig dlg = list.new DialogDBConfig(olap);
		assertFalse(dlg.jTFDriver.isVisible());
		dlg.jSPort.setValue(14231);
		// verify writes the fields back into config: the port becomes 14231, while the server text
		// keeps its own port.
		assertTrue(dlg.verify());
		RalnetiaConfig edited = (RalnetiaConfig) dlg.config;
		assertEquals(14231, edited.getPort());
		assertEquals("localhost:1423", edited.getOlapServer());
		assertEquals("system", edited.getUser());
		dlg.jCBType.x_setSelectedCodeItem(new Integer(DBTypes.MYSQL));
		assertTrue(dlg.jTFDriver.isVisible());
		assertTrue(dlg.verify());
		assertTrue(dlg.config instanceof DBConfig);
		// Both windows are disposed so that no frames are left over for later tests.
		dlg.dispose();
		list.dispose();
	}
}
