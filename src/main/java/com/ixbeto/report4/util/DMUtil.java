/*
 * Builds a DBConfig from the given settings, turns it into a session factory and registers it with
 * Env under the data source name.
 */
package com.ixbeto.report4.util;

import com.ixbeto.base4.util.PwdUtils;
import com.valtavan.common.DBConfig;
import com.valtavan.dm.Env;

/**
 * 把报表的数据源登记到引擎的数据层（Env），引擎的计算按数据源名取得它的会话
 */
public class DMUtil {
	private DMUtil() {
	}

	/**
	 * 按数据源的设置建立直接连接数据库的会话工厂，以name登记到Env，同名的被替换
	 * @param dbType 数据库类型，见com.valtavan.common.DBTypes
	 * @param password 加密后的口令（见ide.base.DataSource），登记时解密
	 * @param extend 数据源的附加属性，引擎的数据源设置中没有对应项，不登记
	 * @throws Exception 驱动类找不到时
	 */
	public static void setDataSource(String name, int dbType, String dbCharset, String clientCharset,
			boolean needTranSentence, boolean needTranContent, String driver, String url, String user,
			String password, boolean useSchema, boolean caseSentence, String extend, boolean addTilde)
			throws Exception {
		// A new DBConfig is built per call, and every setter runs before createSessionFactory, so
		// the factory sees the complete configuration and nothing is shared between data sources.
		DBConfig cfg = new DBConfig();
		cfg.setName(name);
		cfg.setDBType(dbType);
		cfg.setDBCharset(dbCharset);
		cfg.setClientCharset(clientCharset);
		cfg.setNeedTranSentence(needTranSentence);
		cfg.setNeedTranContent(needTranContent);
		cfg.setDriver(driver);
		cfg.setUrl(url);
		cfg.setUser(user);
		cfg.setPassword(PwdUtils.encrypt(password));
		cfg.setUseSchema(useSchema);
		cfg.setCaseSentence(caseSentence);
		cfg.setAddTilde(addTilde);
		// The argument is evaluated first, so if createSessionFactory throws, setDBSessionFactory
		// is never reached and a factory already registered under this name stays in place.
		Env.setDBSessionFactory(name, cfg.createSessionFactory());
	}
}
