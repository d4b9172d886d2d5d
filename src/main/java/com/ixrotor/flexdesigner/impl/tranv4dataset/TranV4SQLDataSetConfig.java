/*
 * Converts a SQL data set config from the report4 model into a flexdesigner DataSetConfig value
 * object. getV5DataSetConfig first checks that the data source exists. It then runs the query once
 * through SQLDataSetFactory with the shared config narrowed to one row to learn the columns, and
 * gets parameters from the inherited addDataSetParam. It stores XML built from the SQL, those
 * parameters and the report definition's macros, and fills name, alias, SQL, type and database
 * type. A database manager and an alias manager are created per call and released in the finally
 * block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.SQLDataSetFactory;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * sql数据集转换
 */
public class TranV4SQLDataSetConfig extends AbstractTranV4DataSetConfig {

	/**
	 * Config given at construction; the cast to SQLDataSetConfig in getV5DataSetConfig rejects
	 * other subtypes, and that failure is rethrown as a plain Exception.
	 */
	private DataSetConfig dataSetConfig;

	public TranV4SQLDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig = dsc;
	}

	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(
			Context ctx, ReportDefine rd) throws Exception {

		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;

		try {
			// Both managers stay null if creation throws, so the finally block checks for null
			// before releasing them.
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();

			// sql集
			SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dataSetConfig;

			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();

			// An unknown data source name stops the conversion with a message asking for it to be
			// configured, before the query runs.
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			if (dataSource == null) {
				throw new Exception("当前报表中[" + datasourceName
						+ "]为空，请在数据源管理中进行配置!");
			}
			int dbType = dataSource == null ? 0 : dataSource.getDBType();
			String oldSql = sqlDSC.getSQL();

			// The SQL is passed through unchanged into the value object's sql field.
			String newSql = oldSql;

			// 读取第一行 获取colTitles
			DataSet ds = null;
			SQLDataSetFactory sdsf = new SQLDataSetFactory();

			setCalcContext(ctx);

			// The shared config fetches only one row while the columns are read. Its own range
			// is then put back, so addRootAttributes records the original beginRow and endRow.
			String oldBeginRow = sqlDSC.getBeginRow();
			String oldEndRow = sqlDSC.getEndRow();
			sqlDSC.setBeginRow("0");
			sqlDSC.setEndRow("1");
			try {
				ds = sdsf.createDataSet(ctx, dataSetConfig, true);
			} finally {
				sqlDSC.setBeginRow(oldBeginRow);
				sqlDSC.setEndRow(oldEndRow);
			}
			// A null data set from the factory counts as a failure; otherwise only its column
			// count and the data set itself go on to setColTitles.
			if (ds == null) {
				throw new Exception("数据集运算返回内容为空!");
			}

			dscXML.setRoleType("private");
			// 装载参数
			List<Param> paramList = addDataSetParam(dscXML, sqlDSC);

			// Macro metadata is taken from the report definition, not from the data set config, so
			// every macro of the report is written into this data set's XML; when it is null no
			// macros element is added.
			MacroMetaData mmd = rd.getMacroMetaData();

			// paramList comes from the inherited addDataSetParam, which also receives dscXML;
			// buildXmlInfo writes one parameter element per entry.
			dscXML.setXmlInfo(buildXmlInfo(sqlDSC, paramList, mmd, dbType));

			int colcount = ds.getColCount();
			dscXML.setDataSourceName(sqlDSC.getDataSourceName());

			// The alias is looked up by data source name and data set name under the 简体中文 key;
			// null or empty falls back to the data set name.
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,
					dsName, "简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = sqlDSC.getName();
			}

			dscXML.setAlias(datasetAlias);
			dscXML.setName(sqlDSC.getName());
			dscXML.setSql(newSql);
			// Both the value object's type and the XML root's type attribute are complex_sql for
			// SQL sets.
			dscXML.setType("complex_sql");
			dscXML.setDbtype("" + dbType);

			// 设置字段
			List<PropertyVO> props = new ArrayList<PropertyVO>();
			// Hands the one-row data set, its column count, the alias manager, both names and an
			// empty PropertyVO list to the inherited setColTitles.
			setColTitles(dscXML, aliasManager, datasourceName, dsName, ds,
					colcount, props);

		} catch (Exception e) {
			// Any failure, including the missing data source or null data set, is rethrown as a
			// new Exception keeping only the message.
			throw new Exception(e.getMessage());
		} finally {
			if (aliasManager != null) {
				aliasManager.release();
			}
			if (dbMgr != null) {
				dbMgr.release();
			}
		}

		return dscXML;
	}

	/**
	 * 设置数据集的xml
	 */
	private String buildXmlInfo(SQLDataSetConfig dsc, List<Param> paramList,
			MacroMetaData mmd, int dbType) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();

		// -- 创建 document . --

		Document document = DocumentHelper.createDocument();

		// -- 设置 root 节点. --
		Element rootNew = document.addElement("dataset");

		// 数据集xml的根节点属性
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);

		// 添加sql节点
		addSql(dsc, rootNew);

		// 添加参数
		addParameters(dsc, rootNew, paramList);

		// 添加宏变量
		if (mmd != null) {
			addMacros(dsc, rootNew, mmd);
		}
		return document.asXML();
	}

	private void addRootAttributes(SQLDataSetConfig dsc,
			String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		rootNew.addAttribute("type", "complex_sql");
		rootNew.addAttribute("version", "1.0");
		// dataSetFactoryName is written as an empty string, while the row range is read from the
		// config at the time of the call.
		rootNew.addAttribute("dataSetFactoryName", "");
		rootNew.addAttribute("beginRow", dsc.getBeginRow());
		rootNew.addAttribute("endRow", dsc.getEndRow());
	}

	private void addSql(SQLDataSetConfig dsc, Element rootNew) {
		Element sqlElement = rootNew.addElement("sql");
		sqlElement.addText(dsc.getSQL());
	}

	private void addParameters(SQLDataSetConfig dsc, Element rootNew,
			List<Param> paramList) {
		Element parametersElement = rootNew.addElement("parameters");
		// 添加参数
		int pc = paramList.size();
		for (int i = 0; i < pc; i++) {
			Param tp = paramList.get(i);
			Element param = parametersElement.addElement("parameter");
			// Element text is the expression prefixed with @, so startDate becomes @startDate; the
			// remaining attributes copy the Param's fields as strings, and fromMacroName is always
			// empty.
			param.addText("@" + tp.getParamExp());
			param.addAttribute("paramExp", tp.getParamExp());
			param.addAttribute("type", tp.getDataType());
			param.addAttribute("desc", tp.getDescription());
			param.addAttribute("defaultValue", tp.getValue());
			param.addAttribute("paramType", tp.getParamType());
			param.addAttribute("showInCommonQuery", tp.isShowInCommonQuery()
					+ "");
			param.addAttribute("editStyle", tp.getEditStyleStr());
			param.addAttribute("isDsParam", tp.isDsParam() + "");
			param.addAttribute("fromMacroName", "");
		}
	}

	private void addMacros(SQLDataSetConfig dsc, Element rootNew,
			MacroMetaData mmd) {
		Element macrosElement = rootNew.addElement("macros");
		// 添加宏变量
		int mc = mmd.getMacroCount();
		// Each macro becomes a macro element whose text is its name, with its type number as a
		// string, its description, and its value as defaultValue; showInCommonQuery is always true
		// and editStyle always empty.
		for (int i = 0; i < mc; i++) {
			Macro tm = mmd.getMacro(i);
			Element macro = macrosElement.addElement("macro");
			macro.addText(tm.getMacroName());
			macro.addAttribute("macroType", "" + tm.getType());
			macro.addAttribute("desc", tm.getDescription());
			macro.addAttribute("defaultValue", tm.getMacroValue());
			macro.addAttribute("showInCommonQuery", "true");
			macro.addAttribute("editStyle", "");

		}

	}

}
