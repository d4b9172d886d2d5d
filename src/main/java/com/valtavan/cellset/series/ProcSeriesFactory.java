/*
 * Runs a configured SQL query or stored-procedure call on a database session and turns what it
 * returns into Table objects: one table, or a Sequence of tables when several result sets or
 * cursors come back. create finds or opens the session and reads its charset settings. It expands
 * sequence-valued parameters into several placeholders, binds inputs and registers outputs and
 * cursors. After executing, it copies output values into context parameters and hands row reading
 * to SQLSeriesFactory.populate, with optional begin and end rows. registerOutParam maps a numeric
 * parameter type code to a JDBC type, and create's finally block closes the result set, the
 * statement and any session it opened itself.
 */
package com.valtavan.cellset.series;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.DBTypes;
import com.valtavan.common.ISessionFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.DataSetMessage;
import com.valtavan.util.EnvUtil;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Only ProcSeriesConfig is handled; any other config makes create return null.
 */
public class ProcSeriesFactory implements ISeriesFactory {
	// 按参数类型（基本类型及其扩展类型）注册输出参数的SQL类型
	private static void registerOutParam(CallableStatement stmt, int paramIndex,
			int paramType, MessageManager mm) {
		// Codes come in pairs n and n+50 that map to the same JDBC type, e.g. 2, 4, 52 and 54 all
		// register BIGINT; unlisted codes fall back to VARCHAR like 11 and 61. Any driver failure
		// is rethrown as an RQException naming the parameter index.
		try {
			switch (paramType) {
			case 1:
			case 51:
				stmt.registerOutParameter(paramIndex, java.sql.Types.INTEGER);
				break;
			case 2:
			case 4:
			case 52:
			case 54:
				stmt.registerOutParameter(paramIndex, java.sql.Types.BIGINT);
				break;
			case 3:
			case 53:
				stmt.registerOutParameter(paramIndex, java.sql.Types.SMALLINT);
				break;
			case 5:
			case 55:
				stmt.registerOutParameter(paramIndex, java.sql.Types.FLOAT);
				break;
			case 6:
			case 56:
				stmt.registerOutParameter(paramIndex, java.sql.Types.DOUBLE);
				break;
			case 7:
			case 57:
				stmt.registerOutParameter(paramIndex, java.sql.Types.DECIMAL);
				break;
			case 8:
			case 58:
				stmt.registerOutParameter(paramIndex, java.sql.Types.DATE);
				break;
			case 9:
			case 59:
				stmt.registerOutParameter(paramIndex, java.sql.Types.TIME);
				break;
			case 10:
			case 60:
				stmt.registerOutParameter(paramIndex, java.sql.Types.TIMESTAMP);
				break;
			case 11:
			case 61:
				stmt.registerOutParameter(paramIndex, java.sql.Types.VARCHAR);
				break;
			default:
				stmt.registerOutParameter(paramIndex, java.sql.Types.VARCHAR);
				break;
			}

		} catch (Exception e) {
			throw new RQException(mm.getMessage("error.regParam", Integer
					.toString(paramIndex)));
		}
	}

	/**
	 * When ifReg is false, most failures return null instead of throwing, and only the first
	 * result set is read, without paging or charset conversion.
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean ifReg) {
		if (!(config instanceof ProcSeriesConfig)) {
			return null;
		}

		boolean ifUT = config.isUPTable();
		ProcSeriesConfig pc = (ProcSeriesConfig) config;
		MessageManager mm = DataSetMessage.get();
		ISeriesFactoryListener l = null;
		String listener = config.getListenerClass();
		if (listener != null && listener.trim().length() > 0) {
			try {
				l = (ISeriesFactoryListener) Class.forName(listener)
						.newInstance();
			} catch (Exception e) {
				throw new RQException(mm.getMessage("error.noListener",
						listener));
			}
		}
		// The listener's beforeCreate runs before any session lookup or SQL work.
		if (l != null)
			l.beforeCreate(ctx, config);
		String sql;
		String dbcharset = null;
		String clcharset = null;
		boolean trsql = false;
		int dbtype = 0;
		boolean ifcall = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		Table t = null;
		boolean ct = false; // content transforming from
		// Set only when this method opens the session itself, so the finally block closes that
		// session and never one it was handed by the context.
		DBSession autoDbs = null;

		try {
			String dbsession = config.getDataSourceName();
			// Lookup order is the config's data source name, then the context default; if both are
			// blank, an error is thrown.
			if (dbsession == null || dbsession.trim().length() == 0)
				dbsession = ctx.getDefDBsessionName();
			if (dbsession == null || dbsession.trim().length() == 0)
				throw new RQException(mm.getMessage("error.conClosed",
						dbsession)); // 连接已经关闭{0}

			DBSession dbs = ctx.getDBSession(dbsession);
			// A missing session is opened through the environment's session factory only when the
			// config allows auto-connection.
			if (dbs == null && config.getAutoConnected()) { // 如果找不到连接，建立之
				ISessionFactory safactory = EnvUtil.getDBSessionFactory(
						dbsession, ctx);
				if (safactory == null) {
					throw new RQException(mm.getMessage("error.conClosed",
							dbsession)); // 连接已经关闭{0}
				}

				dbs = autoDbs = safactory.getSession();
			}
			DBInfo dial = null;
			// Charset settings are read only when the session info is a DBConfig; otherwise dial
			// stays null and no conversion is done.
			if (dbs != null && dbs.getInfo() instanceof DBConfig)
				dial = ((DBConfig) dbs.getInfo());

			Connection con = null;
			Object o = null;
			if (dbs != null && (o = dbs.getSession()) instanceof Connection)
				con = (Connection) o;
			if (con == null || con.isClosed()) {
				String dbsessionName = "";
				if (dbs != null && (dial = dbs.getInfo()) != null)
					dbsessionName = dial.getName();
				throw new RQException(mm
						.getMessage("error.conClosed", dbsessionName)); // 连接已经关闭{0}
			}

			// 如果定义了字符集，记住稍后转换时要用到
			if (dial != null) {
				dbcharset = dial.getDBCharset();
				trsql = dial.getNeedTranSentence();
				ct = dial.getNeedTranContent();
				// Converting either the SQL text or the content needs both charsets, so a missing
				// database or client charset fails before any statement is prepared.
				if ((ct || trsql) && dbcharset == null) {
					String dbsessionName = "";
					if ((dial = dbs.getInfo()) != null)
						dbsessionName = dial.getName();
					throw new RQException(mm.getMessage("error.fromCharset",
							dbsessionName)); // 没有指定数据库字符集{0}
				}

				clcharset = dial.getClientCharset();
				if ((ct || trsql) && clcharset == null) {
					String dbsessionName = "";
					if ((dial = dbs.getInfo()) != null)
						dbsessionName = dial.getName();
					throw new RQException(mm.getMessage("error.toCharset",
							dbsessionName)); // 没有指定客户端字符集{0}
				}

				dbtype = dial.getDBType();
			} else {
				ct = false;
			}

			sql = pc.getSQL();
			if (trsql)
				sql = new String(sql.getBytes(clcharset), dbcharset); // 需要转换SQL

			// Text such as "call p(?)" is wrapped in JDBC escape braces to become "{call p(?)}".
			if (sql.trim().startsWith("call")) {
				sql = new StringBuffer("{").append(sql).append("}").toString();
			}

			int paramCount = pc.getParamCount();
			Object[] params = null;
			Object cellValue = null;
			int outCount = 0;
			int curCount = 0;
			int posIndex = 0;
			if (paramCount > 0) {
				params = new Object[paramCount];

				for (int i = 0; i < paramCount; i++) {
					// posIndex tracks the i-th "?" outside quotes, and each search starts past the
					// previous one.
					posIndex = Sentence.indexOf(sql, "?", posIndex + 1, Sentence.ONLY_PHRASE | Sentence.IGNORE_QUOTE);
					int type = pc.getParamMode(i);
					int outType = pc.getParamType(i);
					// Any non-IN parameter makes the statement a CallableStatement. OUT parameters
					// of type 101 are counted as cursors; every other non-IN parameter counts as
					// an output value.
					if (type != ProcSeriesConfig.MODE_IN) {
						ifcall = true;
						if (outType != 101 || type != ProcSeriesConfig.MODE_OUT)
							outCount++;
						else
							curCount++;
					}
					// Only parameters that carry an input value have their expression evaluated;
					// pure OUT parameters leave params[i] null.
					if (type != ProcSeriesConfig.MODE_OUT) {
						params[i] = new Expression(ctx, pc.getParamExp(i))
								.calculate(ctx);

						int size = 0;
						Sequence seq = null;
						// 序列参数展开为多个问号
						if (params[i] instanceof Sequence) {
							seq = (Sequence) params[i];
							size = seq.length();
							StringBuffer sb = new StringBuffer(2 * size);
							for (int k = 0; k < size; k++)
								sb.append("?,");
							if (sb.length() > 0
									&& sb.charAt(sb.length() - 1) == ',') {
								sb.deleteCharAt(sb.length() - 1);
							}

							if (sb.length() > 1) {
								sql = new StringBuffer(sql.substring(0,
										posIndex)).append(sb.toString())
										.append(sql.substring(posIndex + 1))
										.toString();
							}
							posIndex += sb.length();
						}
					}
				}
			}

			// curLast holds the JDBC index of the first Oracle cursor, and cursorRsIndex holds the
			// indexes of any later ones.
			int curLast = -1;
			Sequence cursorRsIndex = new Sequence();
			int[] outPositions = new int[outCount];
			String[] outFields = new String[outCount];
			int outIndex = -1;

			String[] cursorFields = new String[curCount];
			int curIndex = -1;
			if (ifcall) {
				try {
					st = con.prepareCall(sql);
				} catch (SQLException ex) {
					// With ifReg false, a prepare failure returns null silently; otherwise it is
					// logged and rethrown.
					if (!ifReg)
						return null;
					ex.printStackTrace();

					throw new RQException(mm.getMessage("error.sqlException")
							+ " : " + ex.getMessage());
				}
			} else {
				try {
					st = con.prepareStatement(sql);
				} catch (SQLException ex) {
					if (!ifReg)
						return null;
					ex.printStackTrace();

					throw new RQException(mm.getMessage("error.sqlException")
							+ " : " + ex.getMessage());
				}
			}

			// pt is the running JDBC parameter index; it can run ahead of i because each sequence
			// element takes its own position.
			int pt = 0;
			for (int i = 0; i < paramCount; i++) {
				int type = pc.getParamMode(i);
				if (type == ProcSeriesConfig.MODE_IN) {
					if (params[i] instanceof Sequence) {
						Sequence seq = (Sequence) params[i];
						// String elements are re-decoded into the database charset from their
						// default-encoding bytes before binding.
						if (trsql) {
							for (int j = 1, size = seq.length(); j <= size; j++) {
								cellValue = seq.get(j);
								if (cellValue instanceof String)
									cellValue = new String(((String) cellValue)
											.getBytes(), dbcharset); // 数据需要转换

								pt++;
								SQLTool.setObject(dbtype, st, pt, cellValue, pc
										.getParamType(i));
							}
						} else {
							for (int j = 1, size = seq.length(); j <= size; j++) {
								cellValue = seq.get(j);
								pt++;
								SQLTool.setObject(dbtype, st, pt, cellValue, pc
										.getParamType(i));
							}
						}
					} else {
						cellValue = params[i];
						if (trsql && cellValue instanceof String)
							cellValue = new String(((String) cellValue)
									.getBytes(), dbcharset); // 数据需要转换
						pt++;
						SQLTool.setObject(dbtype, st, pt, cellValue, pc
								.getParamType(i));
					}
				} else if (type != ProcSeriesConfig.MODE_OUT) {
					// An INOUT parameter is bound as input and registered as output at the same
					// index. Its position and name are recorded so its value can be read back
					// after execution; conversion here depends on ct rather than trsql.
					cellValue = params[i];
					if (ct && cellValue instanceof String)
						cellValue = new String(((String) cellValue).getBytes(),
								dbcharset); // 数据需要转换
					pt++;
					SQLTool
							.setObject(dbtype, st, pt, cellValue, pc
									.getParamType(i));

					outIndex++;
					outFields[outIndex] = pc.getParamOutName(i);
					outPositions[outIndex] = pt;
					registerOutParam((CallableStatement) st, pt, pc
							.getParamType(i), mm);
				} else {
					pt++;
					// Type 101 marks a cursor. On Oracle, the driver's CURSOR type constant is
					// read by reflection; on other databases nothing is registered, but the index
					// has already been consumed.
					if (pc.getParamType(i) == 101) {
						// 游标
						if (dbtype == DBTypes.ORACLE) {
							try {
								Class claz = Class
										.forName("oracle.jdbc.driver.OracleTypes");
								Field curField = claz.getField("CURSOR");
								int type1 = curField.getInt(null);
								((CallableStatement) st)
										.registerOutParameter(pt, type1);
							} catch (Exception ex) {
								if (!ifReg)
									return null;
								throw new RQException(mm
										.getMessage("error.cursorException"));
							}

							if (curLast < 0) {
								curLast = pt;
							} else {
								cursorRsIndex.add(new Integer(pt));
							}

						} else {
							continue;
						}

						if (curLast < 0)
							throw new RQException(mm
									.getMessage("error.noResultSet"));

						// Cursor names are stored in declaration order, matching the order in
						// which their result sets are read below.
						curIndex++;
						cursorFields[curIndex] = pc.getParamOutName(i);
					} else {
						outIndex++;
						outFields[outIndex] = pc.getParamOutName(i);
						outPositions[outIndex] = pt;
						registerOutParam((CallableStatement) st, pt, pc
								.getParamType(i), mm);
					}
				}
			}

			// 执行
			if (ifcall) {
				// After the call runs, each output parameter's value is stored in the context
				// under its configured name; any read failure becomes an error.outParam exception.
				rs = ((CallableStatement) st).executeQuery();
				try {
					for (int i = 0, size = outFields.length; i < size; i++) {
						Object o1 = ((CallableStatement) st)
								.getObject(outPositions[i]);
						ctx.setParamValue(outFields[i], o1);
					}
				} catch (Exception e) {
					throw new RQException(mm
							.getMessage("error.outParam"));
				}
			}
			try {
				// For an Oracle call with a cursor, the first cursor's result set replaces the one
				// returned by executeQuery.
				if (dbtype == DBTypes.ORACLE && curLast > 0) { // oracle
					// 游标特殊处理
					rs = (ResultSet) ((CallableStatement) st)
							.getObject(curLast);

				} else if (!ifcall)
					rs = st.executeQuery();
			} catch (SQLException ex) {
				if (!ifReg)
					return null;
				ex.printStackTrace();
				throw new RQException(mm.getMessage("error.sqlException")
						+ " : " + ex.getMessage());
			}
			// This early return skips paging, charset conversion, named cursors and extra result
			// sets.
			if (!ifReg) { // 只处理第一个查询返回的结果
				t = SQLSeriesFactory.populate(rs, l, ctx, config, ifUT);
				return t;
			}

			// 对分页进行筛选
			int beginRow = 0;
			int endRow = 0;
			// A value starting with "=" is evaluated as an expression, and a numeric result is
			// used; failures are printed and leave 0. Plain text such as "20" is parsed as an
			// integer, and non-numeric text throws to the outer handler.
			String b = pc.getBeginRow();
			String e = pc.getEndRow();
			if (b != null && b.trim().length() > 0) {
				if (b.trim().charAt(0) == '=') {
					try {
						String expStr = b.substring(1);
						Expression exp = new Expression(ctx, expStr);
						Object value = exp.calculate(ctx);
						if (value instanceof Number)
							beginRow = ((Number) value).intValue();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else
					beginRow = Integer.parseInt(b.trim());
			}
			if (e != null && e.trim().length() > 0) {
				if (e.trim().charAt(0) == '=') {
					try {
						String expStr = e.substring(1);
						Expression ex = new Expression(ctx, expStr);
						Object value = ex.calculate(ctx);
						if (value instanceof Number)
							endRow = ((Number) value).intValue();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else
					endRow = Integer.parseInt(e.trim());
			}

			if (dial == null)
				ct = false; // 没有数据库配置时不转换内容
			Table t1 = SQLSeriesFactory.populate(rs, dbcharset, ct, clcharset,
					dbtype, false, l, ctx, config, ifUT, beginRow,
					endRow);

			String name = null;
			// The first table is published under the first cursor's name when that name is not
			// blank.
			if (curCount > 0 && (name = cursorFields[0]) != null
					&& name.trim().length() > 0) {
				ctx.setParamValue(name, t1);

			}
			// Each extra Oracle cursor is read in order after closing the previous result set,
			// with the same paging. The table from cursor i+1 goes to the context under
			// cursorFields[i+1] when that name exists.
			if (cursorRsIndex.length() > 0) {
				Sequence tmp = new Sequence();
				tmp.add(t1);
				for (int i = 0, size = cursorRsIndex.length(); i < size; i++) {
					int index = ((Integer) (cursorRsIndex.get(i + 1)))
							.intValue();
					rs.close();

					try {
						rs = (ResultSet) ((CallableStatement) st)
								.getObject(index);
					} catch (SQLException ex) {
						ex.printStackTrace();
						throw new RQException(mm
								.getMessage("error.sqlException")
								+ " : " + ex.getMessage());
					}

					Table table = SQLSeriesFactory.populate(rs, dbcharset, ct,
							clcharset, dbtype, false, l, ctx, config,
							ifUT, beginRow, endRow);
					tmp.add(table);

					if (curCount > 0) {
						name = null;
						if (i < cursorFields.length - 1)
							name = cursorFields[i + 1];
						if (name != null && name.trim().length() > 0) {
							ctx.setParamValue(name, table);
						}
					}

				}
				if (tmp.length() > 1)
					return tmp;
			} else {

				// Without extra cursors, further result sets are read through getMoreResults.
				// Update counts are skipped, and the loop ends only when there is neither another
				// result set nor an update count, as JDBC signals the end.
				if (st.getMoreResults()) {
					Sequence seq = new Sequence();
					seq.add(t1);
					rs.close();
					Table table = SQLSeriesFactory.populate(rs = st
							.getResultSet(), dbcharset, ct, clcharset, dbtype,
							false, l, ctx, config, ifUT, beginRow,
							endRow);
					seq.add(table);
					while (true) {
						if (st.getMoreResults())
							;
						else if (st.getUpdateCount() != -1)
							;
						else
							break;
						if (st.getUpdateCount() == -1) {
							rs.close();
							table = SQLSeriesFactory.populate(
									rs = st.getResultSet(), dbcharset, ct,
									clcharset, dbtype, false, l, ctx,
									config, ifUT, beginRow, endRow);
							seq.add(table);
						}
					}
					if (seq.length() > 1)
						return seq;
				}

			}
			// Reached when the statement produced only one table.
			return t1;
		} catch (RQException exc) {
			// With ifReg false, errors raised here are swallowed and null is returned.
			if (!ifReg)
				return null;
			throw exc;
		} catch (Exception oe) {
			// Other exceptions are wrapped in an RQException only when ifReg is true.
			if (ifReg)
				throw new RQException(oe.getMessage(), oe);
			return null;
		} finally {
			// Closes the result set, the statement and the auto-opened session in that order; a
			// close failure throws an RQException that replaces any earlier result or exception.
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (autoDbs != null)
					autoDbs.close();
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}
		}

	}

}
