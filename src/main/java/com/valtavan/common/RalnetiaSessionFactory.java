/*
 * Opens Ralnetia OLAP server connections from the settings in a RalnetiaConfig. Only a reference
 * to the config is kept. Each getSession call signs on and connects anew, reading the config's
 * current values at that moment.
 */
package com.valtavan.common;

import com.ralnetia.api.datasource.IEssOlapServer;
import com.ralnetia.api.domain.IEssDomain;
import com.ralnetia.api.session.IRalnetia;

public class RalnetiaSessionFactory implements ISessionFactory {
	RalnetiaConfig config;

	/**
	 * 打开会话工厂
	 * 
	 * @param config
	 *            : 相关连接参数
	 * @throws Exception
	 */
	public RalnetiaSessionFactory(RalnetiaConfig config) throws Exception {
		this.config = config;
	}

	private IEssOlapServer openOlapServer() throws Exception {
		IRalnetia ess = null;
		IEssDomain dom = null;
		ess = IRalnetia.Home.create("9.3.1");
		// The stored int is converted to the API's plug-in enum before signOn, which also takes
		// the user, password, domain, server address and port.
		IRalnetia.EEssOrbPluginType pluginType = IRalnetia.EEssOrbPluginType
				.sm_fromInt(config.getPluginType());
		dom = ess.signOn(config.getUser(), config.getPassword(), config
				.getDomain(), config.getServerIP(), pluginType, config
				.getPort());
		IEssOlapServer olapServer = dom.getOlapServer(config
				.getOlapServer());
		olapServer.connect();
		return olapServer;
	}

	/**
	 * 取相应的数据库连接
	 * 
	 * @return 返回new DBSession()
	 * @throws Exception
	 */
	public DBSession getSession() throws Exception {
		return new DBSession(this.openOlapServer(), config);
	}
}
