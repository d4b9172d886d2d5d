/*
 * Converts a stored-procedure data set definition from the report model into the designer's
 * DataSetConfig value object. getV5DataSetConfig finds the matching entry in the report's
 * dataSetConfigJSON custom property and runs the data set from its own XML (private) or from the
 * shared config file. It fills column titles through the inherited setColTitles and then calls
 * addProcParams. addProcParams takes parameters from that XML, matched by expression through
 * findMatchingParam, or builds them from the procedure config when the XML gives none.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixrotor.flexdesigner.AMFContext;
import com.ixrotor.flexdesigner.interfaces.AbstractV5DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来转换V5.0Pro的数据集
 */
public class  V5ProDataSetConfig extends AbstractV5DataSetConfig{
	/**
	 * Source definition given at construction; getV5DataSetConfig casts it to ProcDataSetConfig,
	 * so any other subtype fails there and the catch rewraps the error.
	 */
	private DataSetConfig dataSetConfig;

	public V5ProDataSetConfig(DataSetConfig dsc) {
		dataSetConfig = dsc;
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(ReportDefine rd) throws Exception{
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;
		String errorInfo = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();
			ProcDataSetConfig sqlDSC = (ProcDataSetConfig) this.dataSetConfig;
			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			String oldSql = sqlDSC.getSQL();

			DataSet ds = null;
			int colcount = 0;

			// 查询数据集内容
			AMFContext context = AMFContext.getCurrentContext();
			HttpServletRequest request = context.getRequest();
			// 获取数据集的xmlInfo
			Map customPropertiesMap = rd.getCustomProperties();
			String dataSetConfigJSON = (String) customPropertiesMap.get("dataSetConfigJSON");
			JSONObject dataSetConfigJSONObject = new JSONObject(dataSetConfigJSON);
			JSONArray jsonArray = dataSetConfigJSONObject.getJSONArray("dsFeature");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String tempDatasourceName = jsonObject.getString("dataSourceName");
				String tempDsName = jsonObject.getString("name");
				String roleType = "private";
				// An entry is used only when both the data source name and the data set name
				// match. A private match ends the loop; a shared match does not, so a later
				// matching entry would replace xmlInfo and ds.
				if (datasourceName.equals(tempDatasourceName) && dsName.equals(tempDsName)) {
					roleType = jsonObject.getString("roleType");
					dscXML.setRoleType(roleType);
					if ("private".equals(roleType)) {
						String xmlInfo = jsonObject.getString("xmlInfo");
						if (!"".equals(xmlInfo)) {
							dscXML.setXmlInfo(xmlInfo);
							ds = DataSetTools.getDataSet(xmlInfo, request, false);
							break;
						} else {
							throw new Exception("私有数据集：报表中缺少数据集信息");
						}
					} else {
						String content = "";
						try {
							// Any failure reading the shared config is reported with one fixed
							// message, and the original cause is not attached.
							content = DataSetTools.getDataSetConfigContent(datasourceName, dsName);
						} catch (Exception e) {
							throw new Exception("数据集配置文件不存在或文件内容为空!");
						}
						dscXML.setXmlInfo(content);
						ds = DataSetTools.getDataSet(content, request, false);
					}
				}
			}

			// When no entry matches, ds stays null; the method carries on without column titles
			// instead of failing here.
			if (ds == null) {
				errorInfo = "数据集运算返回内容为空!";
			} else {
				colcount = ds.getColCount();

				List<PropertyVO> props = new ArrayList<PropertyVO>();
				setColTitles(dscXML, aliasManager, datasourceName, dsName, ds, colcount, props);
			}
			dscXML.setDataSourceName(sqlDSC.getDataSourceName());
			
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName, dsName, "简体中文");
			if (datasetAlias == null || "".equals(datasetAlias))
				datasetAlias = sqlDSC.getName();
			
			dscXML.setAlias(datasetAlias);
			dscXML.setName(sqlDSC.getName());
			dscXML.setSql(oldSql);
			dscXML.setType("proc");
			dscXML.setDbtype(""+dataSource.getDBType());
			addProcParams(dscXML, sqlDSC, dscXML.getXmlInfo());
		} catch (Exception e) {
			// The rethrown message is errorInfo if the data set came back null earlier, otherwise
			// the original message; the original exception is kept as the cause either way.
			throw new Exception("".equals(errorInfo) ? e.getMessage() : errorInfo, e);
		}finally{
			if(aliasManager != null) aliasManager.release();
			if(dbMgr !=null) dbMgr.release();
		}
		return dscXML;
	}

	/**
	 * The result follows the procedure config's parameter indexes 0 to pc-1. If reading parameters
	 * from xmlInfo throws, the error is printed and the empty list is kept, which selects the
	 * fallback branch.
	 */
	private void addProcParams(com.ixrotor.flexdesigner.vo.DataSetConfig dscXML, ProcDataSetConfig sqlDSC, String xmlInfo) {
		List<Param> paramList = new ArrayList<Param>(); //参数列表，用于存放sql或者存储 过程的参数
		try {
			paramList = DataSetTools.getDataSetParams(xmlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int pc = sqlDSC.getParamCount();
		List<Param> pl = new ArrayList<Param>();
		if (paramList.size() == 0) { //如果，没能从数据集获取到 参数等信息，就从jr工程的过滤器里获取。
			for (int i = 0; i < pc; i++) {
				String pe = sqlDSC.getParamExp(i);
				Param tempPa = new Param();
				// Fallback names are positional, so the third parameter becomes rqjr2; mode and
				// data type are stored as their string forms.
				tempPa.setParamName("rqjr" + i);
				tempPa.setParamExp(pe);
				tempPa.setParamMode(""+sqlDSC.getParamMode(i));
				tempPa.setDataType(""+sqlDSC.getParamType(i));
				tempPa.setParamType("1");
				tempPa.setShowInCommonQuery(false);
				tempPa.setDsParam(true); //是否是sql的参数 true
				pl.add(tempPa);
			}
		} else {
			for (int i = 0; i < pc; i++) {
				String pe = sqlDSC.getParamExp(i);
				// A parameter whose expression has no match in the XML list is skipped, so pl can
				// hold fewer than pc entries.
				Param tempPa = findMatchingParam(pe, paramList);
				if (tempPa != null) {
					pl.add(tempPa);
				}
			}
		}

		dscXML.setParams(pl);
	}

	/**
	 * Returns the first entry whose expression equals pe, or null for a null or empty pe. As a
	 * side effect, each entry scanned before the match that has no expression gets its name copied
	 * into the expression.
	 */
	private Param findMatchingParam(String pe, List<Param> paramList) {
		if (pe == null || "".equals(pe))
			return null;
		int pc = paramList.size();
		for (int i = 0; i < pc; i++) {
			Param tp = paramList.get(i);
			String tempParamExp = tp.getParamExp();
			if (tempParamExp == null || "".equals(tempParamExp)) {
				tempParamExp = tp.getParamName();
				tp.setParamExp(tempParamExp);
			}
			if (tp != null && pe.equals(tempParamExp)) {
				return tp;
			}
		}
		return null;
	}
	
}
