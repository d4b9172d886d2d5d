/*
 * Builds a Table by running the query that a DictSeriesConfig generates against a database
 * session. The config may name a listener class, which is created by reflection and told before
 * creation starts. The session comes from the config's data source name or from the context's
 * default, and is opened through a session factory when auto-connect is set. The SQL is optionally
 * re-encoded between the charsets of the session's DBConfig and is then run.
 * SQLSeriesFactory.populate turns the result set into a Table. The isBrief flag picks the mode:
 * false caps the query at one row and returns null on errors, while true throws RQException and
 * passes a row bound derived from getMaxRows().
 */
package com.valtavan.cellset.series;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.ISessionFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.resources.DataSetMessage;
import com.valtavan.util.EnvUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 根据字典配置查询数据库创建数据系列
 *
 */
public class DictSeriesFactory implements ISeriesFactory {

	/**
	 * Returns null for any config that is not a DictSeriesConfig, so callers must expect null here
	 * as well as from the non-brief error paths below.
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean isBrief) {
		if (!(config instanceof DictSeriesConfig))
			return null;

		boolean isUpTable = config.isUPTable(); //构建的数据表是否可更新
		DictSeriesConfig dictConfig = (DictSeriesConfig) config;
		MessageManager mm = DataSetMessage.get();

		// 加载构造监听器
		ISeriesFactoryListener listener = null;
		String listenerName = config.getListenerClass();
		if (listenerName != null && listenerName.trim().length() > 0) {
			try {
				// The listener class needs a public no-argument constructor, and any failure to
				// load or create it is reported as error.noListener.
				listener = (ISeriesFactoryListener)Class.forName(listenerName).newInstance();
			} catch (Exception e) {
				throw new RQException(mm.getMessage("error.noListener", listenerName));
			}
		}
		if (listener != null) {
			// beforeCreate runs before any connection lookup, so it is called even when the
			// connection later turns out to be missing or closed.
			listener.beforeCreate(ctx, config);
		}

		PreparedStatement st = null;
		ResultSet rs = null;
		Object rsInfo = null;
		Connection con = null;
		// Set only when this method opened the session itself, so that the finally block closes
		// that connection and leaves connections owned by the context open.
		boolean closeCon = false;

		String fromCharset = null;
		String toCharset = null;
		boolean needTranContent = false;
		boolean needTranSentence = false;
		int caseType = 1;
		int dbType = 0;

		try {
			// 取得在ctx中设置的连接
			String dbName = config.getDataSourceName();
			if (dbName == null || dbName.trim().length() == 0) {
				dbName = ctx.getDefDBsessionName();
			}
			if (dbName == null || dbName.trim().length() == 0) {
				throw new RQException(mm.getMessage("error.conClosed", dbName));
			}

			// 取连接
			DBSession dbs = ctx.getDBSession(dbName);

			// A new session is opened only when the context has none under this name and
			// auto-connect is on; otherwise dbs stays null and the closed-connection check below
			// throws.
			if (dbs == null && config.getAutoConnected()) {
				ISessionFactory factory = EnvUtil.getDBSessionFactory(dbName, ctx);
				if (factory == null) {
					throw new RQException(mm.getMessage("error.conClosed", dbName));
				}
				dbs = factory.getSession();
				closeCon = true;
			}
			DBConfig dbInfo = null;
			// When the session info is not a DBConfig, dbInfo stays null, no charset conversion
			// happens, and dbType stays 0.
			if (dbs != null && dbs.getInfo() instanceof DBConfig) {
				dbInfo = (DBConfig) dbs.getInfo();
			}

			if (dbs != null) {
				Object session = dbs.getSession();
				if (session instanceof Connection) {
					con = (Connection)session;
				}
			}

			if (con == null || con.isClosed()) {
				String info = "";
				DBInfo ji = dbs == null ? null : dbs.getInfo();
				if (ji != null)
					info = ji.getName();
				throw new RQException(mm.getMessage("error.conClosed", info));
			}

			// 读取数据库的字符集设置
			if (dbInfo != null) {
				fromCharset = dbInfo.getDBCharset();
				
				needTranContent = dbInfo.getNeedTranContent();
				needTranSentence = dbInfo.getNeedTranSentence();
				// Converting either the content or the SQL text needs both charsets, so a missing
				// database charset or a missing client charset is reported with the session's
				// name.
				if ((needTranContent || needTranSentence)
					&& fromCharset == null) {
					String info = "";
					DBInfo ji = dbs.getInfo();
					if (ji != null)
					info = ji.getName();
					throw new RQException(mm.getMessage("error.fromCharset", info));
				}

				toCharset = dbInfo.getClientCharset();
				if ((needTranContent || needTranSentence) && toCharset == null) {
					String info = "";
					DBInfo ji = dbs.getInfo();
					if (ji != null)
						info = ji.getName();
					throw new RQException(mm.getMessage("error.toCharset", info));
				}

				dbType = dbInfo.getDBType();
			}

			//组建查询SQL
			String sql = dictConfig.toSQL(dbInfo, ctx.getSession());

			if (needTranSentence) {
				// The text is encoded with the client charset, and the bytes are then decoded as
				// the database charset.
				sql = new String(sql.getBytes(toCharset), fromCharset);
			}

			try {
				st = con.prepareStatement(sql);
			} catch (SQLException e) {
				e.printStackTrace();
				String info = "";
				DBInfo ji = dbs.getInfo();
				if (ji != null)
					info = ji.getName();
				throw new RQException(mm.getMessage("error.sqlException", info, sql) + " : " + e.getMessage());
			}

            //对于只返回一些数据的查询，用setMaxRow()做优化
            if (!isBrief) {
                // Failure to set the row cap is ignored, because the query still runs without it.
                try {
                    st.setMaxRows(1);
                } catch (Exception ex) {}
            }
            try {
				rs = st.executeQuery();
			} catch (SQLException e) {
				// In non-brief mode a failing query yields null without any message; in brief mode
				// the error carries the data source name and the SQL text.
				if (!isBrief)
					return null;
				else {
					e.printStackTrace();
					String info = "";
					DBInfo ji = dbs.getInfo();
					if (ji != null)
						info = ji.getName();
					throw new RQException(mm.getMessage("error.sqlException", info, sql) + " : " + e.getMessage());
				}
			}
			Table table;
            // Non-brief mode uses the shorter populate overload with no charset data, while brief
            // mode also passes the charset settings, dbType, 1 and getMaxRows()+1, so a maxRows of
            // 100 gives 101.
            if (!isBrief) {
                table = SQLSeriesFactory.populate(rs, listener, ctx, config, isUpTable);
            } else {
                table = SQLSeriesFactory.populate(rs, fromCharset,
                        needTranContent, toCharset, dbType, false, listener, ctx, config,
                        isUpTable, 1, dictConfig.getMaxRows() + 1);
            }
            return table;
		} catch (RQException rqe) {
			// The mode decides again here: brief mode rethrows, wrapping other exceptions in
			// RQException, and non-brief mode turns every failure into null.
			if (isBrief) {
				throw rqe;
			} else {
				return null;
			}
		} catch (Exception e) {
			if (isBrief) {
				throw new RQException(e.getMessage(), e);
			} else {
				return null;
			}
		} finally {
			// The result set is closed before the statement, then the connection if this method
			// opened it; an exception while closing becomes an RQException that takes the place of
			// the return value or of any exception already in flight.
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (closeCon && con != null)
					con.close();
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}
}
