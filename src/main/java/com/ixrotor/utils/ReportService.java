/*
 * Static helpers the designer calls on the server: configuration values, tip texts, checks of
 * indicator expressions, column type lookup, and writing a placeholder report file. Two of the
 * checks evaluate the expression against sample values placed in a report Context, and
 * getColumnType supplies those values' types for SQL objects. callTargetExp instead asks the
 * database to run the expression. Instance methods return function lists read from functions.xml
 * under the configured dictionary directory.
 */
package com.ixrotor.utils;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.ide.base.RQConnection;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.Types;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.flexdesigner.FormularUtil;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.tip.TipFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 实现设计器端对服务端方法的调用，其中包括初始化的内容和UI要使用
 * 的信息
 */

public class ReportService {

	/**
	 * 函数名称：getMaxCellWarnInfo 功能描述：获取最大单元格警告信息 参数：无 返回值：String型字符串，警告信息
	 */
	public static String getMaxCellWarnInfo() {
		// The tip text is looked up by a fixed key through TipFactory.
		return TipFactory.getTips().query("分组交叉最大单元格警告信息").getContent();
	}

	/**
	 * 函数名称：getMaxCellWarnNum 功能描述：获得计算报表最大的单元格数
	 * 参数： 无 返回值：int
	 */
	public static int getMaxCellWarnNum() {
		return MaxCellWarn.getMaxCellWarnNum();
	}

	public static int getAutoSaveDelay() {
		int result = 0;
		try {
			// Any failure, including a missing or non-numeric conf_autoSaveDelay, falls back to 3.
			result = Integer.parseInt(ReadConfInfo.getPropery("conf_autoSaveDelay"));
		} catch (Exception e) {
			// 可能没有该配置情况，取默认值
			result = 3;
		}
		return result;
	}

	/**
	 * 获取用于二级下钻快速汇总查看的报表
	 * 
	 * @return
	 */
	public static String getFastRaqPathForDrill() {
		return NGRPathUtils.getFastReportRaqFilePath();
	}

	/**
	 * 判断高级指标表达式是否书写正确
	 * 
	 * @param xml
	 * @param targetExp
	 * @return 计算正确，返回值1; 计算错误，返回字符串
	 *         “指标表达式书写有误！”
	 */
	@SuppressWarnings("unchecked")
	public static String calcTargetExp(Document xml, String targetExp) {
		// "1" signals a valid expression; only the catch below replaces it.
		String result = "1";
		Element root = xml.getDocumentElement();

		// Child nodes include text nodes, which the ELEMENT_NODE test skips; every element must
		// carry data and type attributes, since a missing one makes getNamedItem return null
		// outside any try.
		NodeList columns = root.getChildNodes();
		Context ctx = new Context();
		Object targetValue;
		if (columns != null) {
			for (int i = 0; i < columns.getLength(); i++) {
				Node column = columns.item(i);
				if (column.getNodeType() == Node.ELEMENT_NODE) {
					String data = column.getAttributes().getNamedItem("data").getNodeValue();
					String type = column.getAttributes().getNamedItem("type").getNodeValue();
					// 初始化字段数值
					if ("1".equals(type)) {
						ctx.setParamValue(data, 0);
					} else if ("5".equals(type) || "6".equals(type) || "7".equals(type)) {
						ctx.setParamValue(data, 1.1);
					} else if ("8".equals(type)) {
						ctx.setParamValue(data, "1900-01-01");
					} else if ("9".equals(type)) {
						ctx.setParamValue(data, "12:00:01");
					} else if ("10".equals(type)) {
						ctx.setParamValue(data, "1900-01-01 12:00:01");
					} else {
						ctx.setParamValue(data, "string");
					}
				}

			}
		}
		Expression targetExpression = new Expression(ctx, targetExp);
		try {
			// Only calculate and the forced getValue are inside the try, so any exception during
			// evaluation turns the result into the error message.
			targetValue = targetExpression.calculate(ctx, false);
			Variant2.getValue(targetValue, false, false);
		} catch (Exception e) {
			result = "指标表达式书写有误!";
		}
		return result;
	}

	/**
	 * 判断高级指标表达式是否书写正确(适用于SQL业务对象)
	 * 
	 * @param xml
	 * @param targetExp
	 * @param dataSourceName
	 * @param modelName
	 * @return 计算正确，返回值1 计算错误，返回字符串 “指标表达式书写有误！”
	 */
	public static String calcSQLTargetExp(Document xml, String targetExp, String dataSourceName, String modelName) {
		String result = "1";
		Element root = xml.getDocumentElement();

		NodeList columns = root.getChildNodes();
		Context ctx = new Context();

		// The root's label attribute is the table name; each field is registered both bare and
		// qualified, so for table "orders" and field "amt" both "amt" and "orders.amt" resolve.
		String tableName = root.getAttributes().getNamedItem("label").getNodeValue();
		if (columns != null) {
			for (int i = 0; i < columns.getLength(); i++) {
				Node column = columns.item(i);
				if (column.getNodeType() == Node.ELEMENT_NODE) {
					String nodeType = column.getAttributes().getNamedItem("type").getNodeValue();
					// Only elements whose type attribute is "field" become parameters.
					if ("field".equals(nodeType)) {
						String data = column.getAttributes().getNamedItem("label").getNodeValue();

						String dataWithTable = tableName + "." + data;

						String type = "";
						// If the lookup fails the trace is printed and type stays "", which falls
						// to the "string" sample.
						try {
							type = getColumnType(dataSourceName, modelName,
									tableName, data);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 初始化字段数值
						if ("1".equals(type)) {
							ctx.setParamValue(data, 0);
							ctx.setParamValue(dataWithTable, 0);
						} else if ("5".equals(type) || "6".equals(type) || "7".equals(type)) {
							ctx.setParamValue(data, 1.1);
							ctx.setParamValue(dataWithTable, 1.1);
						} else if ("8".equals(type)) {
							ctx.setParamValue(data, "1900-01-01");
							ctx.setParamValue(dataWithTable, "1900-01-01");
						} else if ("9".equals(type)) {
							ctx.setParamValue(data, "12:00:01");
							ctx.setParamValue(dataWithTable, "12:00:01");
						} else if ("10".equals(type)) {
							ctx.setParamValue(data, "1900-01-01 12:00:01");
							ctx.setParamValue(dataWithTable, "1900-01-01 12:00:01");
						} else {
							ctx.setParamValue(data, "string");
							ctx.setParamValue(dataWithTable, "string");
						}
					}
				}

			}
		}
		Expression targetExpression = new Expression(ctx, targetExp);
		try {
			Object targetValue = targetExpression.calculate(ctx, false);
			Variant2.getValue(targetValue, false, false);
		} catch (Exception e) {
			result = "指标表达式书写有误!";
		}
		return result;
	}

	/**
	 * 获得对应数据库表字段的类型
	 * 
	 * @param dataSourceName
	 * @param modelName
	 * @param tableName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static String getColumnType(String dataSourceName, String modelName, String tableName, String columnName)
			throws Exception {
		String fieldType = null;
		IDBManager idb = null;
		DataSource dataSource = null;
		try {
			idb = DataManagerUtils.newDBManager();
			dataSource = idb.getDataSource(dataSourceName);

			// An unknown or OLAP data source gets type "1" without opening a connection.
			if ((dataSource == null) || (dataSource.isOLAP())) {
				return "1";
			}
			dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));

			RQConnection connection = dataSource.getARQConnect();
			Vector columnVector = null;
			Vector columnInfo = null;
			// The model name 全部 passes a null schema to both listings; any other name is passed as
			// the schema.
			if ("全部".equals(modelName)) {
				columnVector = connection.listColumnNames(tableName, null);
				columnInfo = connection.listColumnInfo(tableName, 5, null);
			} else {
				columnVector = connection.listColumnNames(tableName, modelName);
				columnInfo = connection.listColumnInfo(tableName, 5, modelName);
			}
			// The two vectors are read by the same index; the info entry is a string whose double
			// quotes are stripped before it is parsed as an Integer SQL type, so "\"12\"" becomes
			// 12 for Types.getTypeBySQLType.
			for (int i = 0; i < columnVector.size(); i++) {
				if (columnVector.get(i).toString().equals(columnName)) {
					fieldType = Types.getTypeBySQLType(new Integer(((String) columnInfo.get(i)).replaceAll("\"", "")))
							+ "";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing, and the finally below still releases the
			// manager.
			throw e;
		} finally{
			if (idb != null) {
				idb.release();
			}
		}
		
		// A column that is not found also yields "1".
		if (fieldType == null) {
			fieldType = "1";
		}
		return fieldType;
	}

	/**
	 * 函数名称：saveTempReport 功能描述：保存初始化的临时报表 参数：String 初始化的标识，String 资源ID，String 保存的地址
	 * 返回值：String型字符串报表保存的结果，“1”：保存成功；“0”：保存失败
	 */
	public static String saveTempReport(String flag, String resID, String reportPath) {
		final String FLAG = "n_o_n_e_dataSet";
		String result = "1";
		// Any other flag returns "1" without writing a file.
		if (!FLAG.equals(flag))
			return result;
		IDataWriter idw = null;
		OutputStream os = null;
		try {
			// The placeholder is a one-cell report whose cell holds the tip text.
			ReportDefine2 rd2 = new ReportDefine2(1, 1);
			INormalCell inc = rd2.getCell(1, (short) 1);
			inc.setAdjustSizeMode((byte) 48);
			inc.setValue(TipFactory.getTips().query("分组交叉临时报表提示信息").getContent());

			idw = IOManagerUtils.getWriter();
			// The path is plain concatenation, so reportPath must end with a separator: "/tmp/"
			// and "42" give "/tmp/42.raq".
			os = idw.getOutputStream(reportPath + resID + ".raq");

			ReportUtils.write(os, rd2);
		} catch (Exception e) {
			// Any failure returns "0"; the finally still closes the stream and then the writer.
			result = "0";
			return result;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			if (idw != null)
				idw.close();
		}
		return result;
	}

	public static int getDebugMode() {
		return DebugMode.getDebugMode();
	}

	/**
	 * 判断高级指标表达式是否书写正确(以sql查询思路计算公式)
	 * 返回值：String型字符串，书写是否正确，“1”：书写正确；“指标表达式书写有误！”：书写有误
	 */
	public static String callTargetExp(String exp, String tabelname) {
		String result = "1";
		// The expression and table name are placed as given into a select, so the check passes
		// exactly when the database runs the query and returns a result set.
		String sql = "select (" + exp + ") as temp from " + tabelname;

		DBAccess dba = new DBAccess();
		try {
			ResultSet rs = dba.executeQuery(sql);
			if (rs != null) {
				result = "1";
			} else {
				result = "指标表达式书写有误!";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = "指标表达式书写有误!";
		} finally {
			// The connection is closed whichever way the query ended.
			dba.close();
		}
		return result;
	}

	public static int authororizationShake(int key) {

		return AuthorizationUtils.shake(key);
	}

	public static int authororizationCheck(int key, byte funcID) {

		return AuthorizationUtils.check(key, funcID);
	}

	/**
	 * 函数配置文件名及所在目录
	 */
	private String funcFileName = "functions.xml";
	/**
	 * Computed at each construction from the application path and conf_dictionary; both function
	 * getters read functions.xml from this directory.
	 */
	private String funcDirPath = PathUtils.getAppPhyPath() + File.separator
			+ ReadConfInfo.getPropery("conf_dictionary") + File.separator + "flexdesigner/designer/config/";

	/**
	 * 获取排序函数
	 * 
	 * @return
	 */
	public String initSortFuncs() {
		// sort type
		return FormularUtil.getFuncsStrByType2("排序", funcFileName, funcDirPath);
	}

	/**
	 * 获取分类函数
	 * 
	 * @return
	 */
	public String initTreeFuncs() {
		// tree type
		return FormularUtil.getFuncsStr("分类", funcFileName, funcDirPath);
	}
	
	/**
	 * 获取会话过期跳转地址
	 * 
	 * @return
	 */
	public static String getSessionExpiredPath() {
		// A missing conf_sessionExpired is printed and yields an empty string.
		String result = "";
		try {
			result = ReadConfInfo.getPropery("conf_sessionExpired");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
