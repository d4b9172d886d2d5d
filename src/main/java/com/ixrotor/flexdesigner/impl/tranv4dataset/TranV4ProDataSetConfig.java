/*
 * Converts a stored-procedure data set config from the report4 model into a flexdesigner
 * DataSetConfig value object. getV5DataSetConfig first checks that the data source exists. It then
 * runs the procedure once through ProcDataSetFactory to learn its columns, with the shared
 * config's row window narrowed for that run. Next it fills name, alias, SQL, type and database
 * type, builds the parameter list with buildParams and stores the XML that buildXmlInfo makes from
 * the procedure text and those parameters. A database manager and an alias manager are created per
 * call and released in the finally block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.ProcDataSetFactory;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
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
 * 存储过程数据集转换
 */
public class TranV4ProDataSetConfig extends AbstractTranV4DataSetConfig {

	/**
	 * Config given at construction; getV5DataSetConfig casts it to ProcDataSetConfig, so any other
	 * subtype fails there and is rethrown as a plain Exception.
	 */
	private DataSetConfig dataSetConfig;

	public TranV4ProDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig = dsc;
	}

	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(
			Context ctx, ReportDefine rd) throws Exception {

		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;

		try {
			// Both managers stay null if creation throws, which is why the finally block checks
			// for null before releasing them.
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();

			// 存储过程集
			ProcDataSetConfig proDsc = (ProcDataSetConfig) dataSetConfig;

			String datasourceName = proDsc.getDataSourceName();
			String dsName = proDsc.getName();

			// A data source name the database manager does not know stops the conversion with a
			// message asking for it to be configured, before the procedure runs.
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			if (dataSource == null) {
				throw new Exception("当前报表中[" + datasourceName
						+ "]为空，请在数据源管理中进行配置!");
			}
			int dbType = dataSource == null ? 0 : dataSource.getDBType();
			String oldSql = proDsc.getSQL();

			// The procedure text goes unchanged into the value object's sql field.
			String newSql = oldSql;
			// 读取第一行 获取colTitles
			DataSet ds = null;
			ProcDataSetFactory sdsf = new ProcDataSetFactory();

			setCalcContext(ctx);

			// This changes the shared config itself so that only one row is fetched. The original
			// window is put back afterwards, so buildXmlInfo writes the configured rows.
			String oldBeginRow = proDsc.getBeginRow();
			String oldEndRow = proDsc.getEndRow();
			proDsc.setBeginRow("0");
			proDsc.setEndRow("1");
			try {
				ds = sdsf.createDataSet(ctx, dataSetConfig, true);
			} finally {
				proDsc.setBeginRow(oldBeginRow);
				proDsc.setEndRow(oldEndRow);
			}
			// A null result from the factory counts as a failure; otherwise only the column count
			// and the data set handed to setColTitles are used.
			if (ds == null) {
				throw new Exception("数据集运算返回内容为空!");
			}

			dscXML.setRoleType("private");
			// 装载参数
			List<Param> paramList = buildParams(dscXML, proDsc);
			// buildParams must run first: it stores the list on dscXML and returns it, and
			// buildXmlInfo writes one parameter element per entry.
			dscXML.setXmlInfo(buildXmlInfo(proDsc, paramList, dbType));
			int colcount = ds.getColCount();
			dscXML.setDataSourceName(proDsc.getDataSourceName());

			// The alias is looked up by data source name and data set name under the 简体中文 key; a
			// null or empty alias falls back to the data set name.
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,
					dsName, "简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = proDsc.getName();
			}

			dscXML.setAlias(datasetAlias);
			dscXML.setName(proDsc.getName());
			dscXML.setSql(newSql);
			// The value object's type is proc; the XML root's type attribute is written separately
			// in addRootAttributes.
			dscXML.setType("proc");
			dscXML.setDbtype("" + dbType);

			// 设置字段
			List<PropertyVO> props = new ArrayList<PropertyVO>();
			// Hands the one-row data set, its column count, the alias manager, both names and an
			// empty PropertyVO list to the inherited setColTitles.
			setColTitles(dscXML, aliasManager, datasourceName, dsName, ds,
					colcount, props);

		} catch (Exception e) {
			// Any failure, including the missing data source or null data set, is rethrown as a
			// new Exception that keeps only the message.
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
	 * 设置查询参数
	 */
	private List<Param> buildParams(
			com.ixrotor.flexdesigner.vo.DataSetConfig dscXML,
			ProcDataSetConfig sqlDSC) {

		// One Param per procedure parameter, named by position: with two parameters the names are
		// rqjr0 and rqjr1, each keeping its expression and its numeric type as a string, with
		// paramType 1, hidden from common query and marked as a data set parameter.
		int pc = sqlDSC.getParamCount();

		Param tempPa = null;
		List<Param> pl = new ArrayList<Param>();
		for (int i = 0; i < pc; i++) {
			String pe = sqlDSC.getParamExp(i);

			tempPa = new Param();
			tempPa.setParamName("rqjr" + i);
			tempPa.setParamExp(pe);
			tempPa.setDataType("" + sqlDSC.getParamType(i));
			tempPa.setParamType("1");
			tempPa.setShowInCommonQuery(false);
			tempPa.setDsParam(true);
			pl.add(tempPa);
		}
		// The same list is stored on dscXML and returned; with zero parameters both hold an empty
		// list and the XML gets an empty parameters element.
		dscXML.setParams(pl);
		return pl;
	}

	/**
	 * 设置数据集的xml
	 */
	private String buildXmlInfo(ProcDataSetConfig dsc, List<Param> paramList,
			int dbType) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();

		// -- 创建 document . --

		Document document = DocumentHelper.createDocument();

		// -- 设置 root 节点. --
		Element rootNew = document.addElement("dataset");

		// 数据集xml的根节点属性
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);

		// 添加存储过程节点
		addProcedure(dsc, rootNew);

		// 添加参数
		addParameters(dsc, rootNew, paramList);

		return document.asXML();
	}

	private void addRootAttributes(ProcDataSetConfig dsc,
			String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		rootNew.addAttribute("type", "complex_sql");
		rootNew.addAttribute("version", "1.0");
		// The factory class name comes from the config, and beginRow and endRow are whatever the
		// config holds when this runs.
		rootNew.addAttribute("dataSetFactoryName", dsc.getFactoryClass());
		rootNew.addAttribute("beginRow", dsc.getBeginRow());
		rootNew.addAttribute("endRow", dsc.getEndRow());
	}

	private void addProcedure(ProcDataSetConfig dsc, Element rootNew) {
		Element procedureElement = rootNew.addElement("procedure");
		procedureElement.addText(dsc.getSQL());
	}

	private void addParameters(ProcDataSetConfig dsc, Element rootNew,
			List<Param> paramList) {
		Element parametersElement = rootNew.addElement("parameters");
		// 添加参数
		int pc = paramList.size();
		for (int i = 0; i < pc; i++) {
			Param tp = paramList.get(i);
			Element param = parametersElement.addElement("parameter");
			// Element text is the expression prefixed with @, so startDate becomes @startDate;
			// desc, defaultValue and editStyle come from fields buildParams never sets, so they
			// hold Param's defaults, and fromMacroName is always empty.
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

}
