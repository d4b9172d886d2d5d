package com.valtavan.ide.prjx.base;

import static org.junit.Assert.assertEquals;

import com.valtavan.common.DBSession;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.dm.DBObject;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * 值表格显示多维数据库数据源的连接方式：名称与RalnetiaConfig的PLUGIN_TYPE一致。
 * 值表格要有图形环境，用xvfb-run运行
 */
public class JTableValueTest {
	@Test
	public void olapSourceShowsItsConnectionKind() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RalnetiaConfig config = new RalnetiaConfig();
		config.setName("olap");
		config.setServerIP("localhost");
		JTableValue table = new JTableValue();
		table.setValue(new DBObject(new DBSession(null, config)));
		assertEquals("OrbPluginType", table.getValueAt(3, 0));
		assertEquals("TCPIP", table.getValueAt(3, 1));
	}
}
