/*
 * Converts one v4 SQL dataset configuration into a v5 DataSetConfig. getV5DataSetConfig looks up
 * the named data source to get its DB type and turns the v4 SQL parameters into Param objects. It
 * builds dataset XML from the SQL, those parameters and the report's macros, and computes a
 * dataset from that XML through DataSetTools to read its columns. It then fills in the name,
 * alias, original SQL, the type "complex_sql" and the DB type, and calls the inherited
 * setColTitles. The DB and alias managers are released in the finally block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * v4报表 转换 v5报表，sql数据集处理类
 */
public class TranV4CSQLDataSetConfig extends AbstractTranV4DataSetConfig {
	/**
	 * The v4 configuration given to the constructor; it is cast to CSQLDataSetConfig in
	 * getV5DataSetConfig.
	 */
	private DataSetConfig dataSetConfig;
	/**
	 * 构造器
	 * @param dsc v4 数据集配置对象
	 */
	public TranV4CSQLDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig = dsc;
	}

	/**
	 * 获取并构造V5的数据集
	 * @param ctx 运算环境
	 * @param rd v4报表定义model
	 * @return 返回构造的dataSetConfigXml
	 * @throws Exception 处理报错
	 */
	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(Context ctx, ReportDefine rd) throws Exception {
        com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;
		try {
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();
            CSQLDataSetConfig sqlDSC = (CSQLDataSetConfig) this.dataSetConfig;
			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();

			//处理第一块 模型信息
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			// A data source name that is not registered with the DB manager stops the conversion
			// with a message naming that data source.
			if(dataSource == null){
				throw new Exception("当前报表中["+datasourceName+"]为空，请在数据源管理中进行配置!");
			}

			// After the check above, dataSource is non-null here, so dbType always comes from
			// getDBType.
			int dbType = dataSource == null ? 0 : dataSource.getDBType(); //数据源dbType
			String oldSql = sqlDSC.getSQL();

			//构造参数列表，生成xml及设置参数时都要用到
			List<Param> paramList = buildParams(dscXML,sqlDSC);
			//从报表中获取宏信息
			MacroMetaData mmd = rd.getMacroMetaData();
			String xmlInfo = buildXml(sqlDSC, paramList, mmd, dbType);
			// The dataset is computed from the generated XML rather than from the v4
			// configuration; a null result aborts the conversion.
			DataSet ds = DataSetTools.getDataSet(xmlInfo, null, false); //获取数据集
			if (ds == null)
				throw new Exception("数据集运算返回内容为空!");
            dscXML.setRoleType("private");
			// The stored XML is rebuilt from the same inputs as the XML computed above.
			dscXML.setXmlInfo(buildXml(sqlDSC, paramList, mmd, dbType));

			//处理第二,三块信息 获取模型字段
			int colcount = ds.getColCount();
			//追加属性信息
			////第二块模型基本信息
			dscXML.setDataSourceName(sqlDSC.getDataSourceName());
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,dsName,"简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = sqlDSC.getName();
			}
			dscXML.setAlias(datasetAlias);
			dscXML.setName(sqlDSC.getName());
			// The v4 SQL text is kept unchanged next to the XML.
			dscXML.setSql(oldSql);
			dscXML.setType("complex_sql");
			// The DB type is stored as a decimal string, for example 3 becomes "3".
			dscXML.setDbtype(dbType + "");
			List<PropertyVO> props = new ArrayList<PropertyVO>();
			// props starts empty, and setColTitles works from the computed dataset and its column
			// count.
			setColTitles(dscXML, aliasManager, datasourceName, dsName, ds, colcount,props);
			System.out.println("TranV4CSQL数据集参数>>>");
		} catch (Exception e) {
			// Failures reach the caller as a new Exception carrying only the original message.
			throw new Exception(e.getMessage());
		}finally {
			if (aliasManager!=null){
				aliasManager.release();
			}
			if (dbMgr != null) {
				dbMgr.release();
			}
		}
		return dscXML;
	}

	/**
	 * 构造参数
	 * @param dscXML v5 数据集配置，参数会设置到其中
	 * @param sqlDSC v4 sql数据集配置
	 * @return 构造返回的参数
	 */
	private List<Param> buildParams(com.ixrotor.flexdesigner.vo.DataSetConfig dscXML,CSQLDataSetConfig sqlDSC ){
		//sql参数
		int pc = sqlDSC.getParamCount();
		List<Param> pl = new ArrayList<Param>();
		for (int i = 0; i < pc; i++) {
			String pe = sqlDSC.getParamExp(i);
			//处理sql参数
			Param tempPa = new Param();
			tempPa.setParamName("rqjr" + i);
			tempPa.setParamExp(pe);
			tempPa.setDataType(sqlDSC.getParamType(i) + "");
            tempPa.setParamType("1");
			tempPa.setShowInCommonQuery(false);
			tempPa.setDsParam(true);
			pl.add(tempPa);
		}
		dscXML.setParams(pl);
		return pl;
	}

	/**
	 * Builds the child elements in a fixed order: root attributes, then sql, then parameters, then
	 * macros, which are added only when mmd is non-null.
	 */
	private String buildXml(CSQLDataSetConfig dsc, List<Param> paramList, MacroMetaData mmd, int dbType) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();
		//查询sql（complex_sql类型）
		Document document = DocumentHelper.createDocument();
		Element rootNew = document.addElement("dataset");
		//添加root Attributes
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);
		//添加<sql>
		addSql(dsc, rootNew);
		//添加<parameters>
		addParameters(dsc, rootNew,paramList);
		//添加<macros>
		if (mmd!=null) {
			addMacros(dsc, rootNew, mmd);
		}
		return document.asXML();
	}

	private void addRootAttributes(CSQLDataSetConfig dsc, String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		rootNew.addAttribute("type", "complex_sql");
		rootNew.addAttribute("version", "1.0");
		// The factory name is written as an empty string, and the row bounds are copied from the
		// v4 configuration.
		rootNew.addAttribute("dataSetFactoryName", "");

		rootNew.addAttribute("beginRow", dsc.getBeginRow());
		rootNew.addAttribute("endRow", dsc.getEndRow());
	}

	private void addSql(CSQLDataSetConfig dsc, Element rootNew) {
		Element sqlElement = rootNew.addElement("sql");
		// The SQL goes in as element text, so dom4j escapes XML special characters when asXML
		// serializes it.
		sqlElement.addText(dsc.getSQL());
	}

	private void addParameters(CSQLDataSetConfig dsc, Element rootNew,List<Param> paramList) {
		Element parametersElement = rootNew.addElement("parameters");
		int pc = paramList.size();
		for (int i = 0; i < pc; i++){
			Param tp = paramList.get(i);

			Element param = parametersElement.addElement("parameter");
			param.addText("@"+tp.getParamExp());
			param.addAttribute("paramExp",tp.getParamExp());
			param.addAttribute("type", tp.getDataType());
			param.addAttribute("desc", tp.getDescription());
			param.addAttribute("defaultValue", tp.getValue());
			param.addAttribute("paramType",tp.getParamType());
			param.addAttribute("showInCommonQuery", tp.isShowInCommonQuery()+"");
			param.addAttribute("editStyle", tp.getEditStyleStr());
			param.addAttribute("isDsParam",tp.isDsParam()+"");
			param.addAttribute("fromMacroName","");
		}
	}


	/**
	 * Writes one macro element per macro in the report's macro table, with the macro name as text
	 * and its type as a decimal string; showInCommonQuery is always "true" and editStyle is always
	 * empty.
	 */
	private void addMacros(CSQLDataSetConfig dsc, Element rootNew, MacroMetaData mmd) {
		Element macrosElement = rootNew.addElement("macros");
		int mc = mmd.getMacroCount();
		for (int i = 0; i < mc; i++){
			Macro tm = mmd.getMacro(i);
			Element macro = macrosElement.addElement("macro");

			macro.addText(tm.getMacroName());
			macro.addAttribute("macroType",tm.getType()+"");
			macro.addAttribute("desc", tm.getDescription());
			macro.addAttribute("defaultValue", tm.getMacroValue());
			macro.addAttribute("showInCommonQuery", "true");
			macro.addAttribute("editStyle", "");
		}
	}

}
