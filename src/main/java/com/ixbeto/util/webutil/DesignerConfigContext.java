/*
 * Builds a Context from the data source manager at construction: it copies the application of the
 * current initial context, registers each named data source as both connection factory and data
 * source config, and makes the first name the default.
 */
package com.ixbeto.util.webutil;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.ngr.data.managers.DataSourceManager;

import java.util.List;

/**
 * 设计器运行时报表的初始计算环境：数据源取自数据源管理（mis2/custom/mis2datasourceConfig.xml），
 * 每个数据源登记为同名的连接工厂，第一个为缺省数据源；所在的Web应用取自原来的初始环境
 */
public class DesignerConfigContext extends Context {
	public DesignerConfigContext() {
		Context init = Context.getInitCtx();
		// Without an initial context the application is left unset.
		if (init != null) {
			setApplication(init.getApplication());
		}
		List<String> names = DataSourceManager.getDataSourceNames();
		for (String name : names) {
			DataSource ds = DataSourceManager.getDataSource(name);
			// 配置中的口令是原文，数据源保存的是加密后的口令
			ds.setPassword(PwdUtils.encrypt(ds.getPassword()));
			setConnectionFactory(name, ds);
			setDataSourceConfig(name, ds);
		}
		// With no data sources the default name is left unset.
		if (!names.isEmpty()) {
			setDefDataSourceName(names.get(0));
		}
	}
}
