/*
 * Looks up a DataSource once, at construction, by the config's JNDI name; each getSession call
 * then opens a new connection and wraps it with that same config.
 */
package com.valtavan.common;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JNDISessionFactory implements ISessionFactory {

  private JNDIConfig config; //配置信息
  private DataSource dataSource; //数据源

  public JNDISessionFactory(JNDIConfig config1) throws Exception {
    this.config = config1;
    this.dataSource = (DataSource)new InitialContext().lookup(config.getJNDI());
    if (this.dataSource == null) {
      throw new Exception("not found JNDI: " + config.getJNDI());
    }
  }

  public DBSession getSession() throws Exception {
    return new DBSession(this.dataSource.getConnection(), this.config);
  }
}
