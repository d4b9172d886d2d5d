/*
 * Turns a custom report dataset into the designer's dataset value object. It uses the same
 * "dsFeature" lookup and evaluation as the other dataset types: private entries supply their XML,
 * other role types load the stored config file. The result gets column titles, alias, name and
 * type "custom". addCustomDataSetParams then builds the parameter list. It matches the config's
 * argument names against parameters parsed from the XML, or builds one parameter per argument
 * value when parsing finds none. findParamByExp does the matching and may fill in missing
 * expressions on the parsed parameters. DB and alias managers are released in the finally block.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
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

public class V5CustomDataSetConfig extends AbstractV5DataSetConfig {

	private DataSetConfig dataSetConfig;

	public V5CustomDataSetConfig(DataSetConfig dsc) {
		super();
		this.dataSetConfig = dsc;
	}

	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(
			ReportDefine rd) throws Exception {
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;
		String errorInfo = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();
			// The cast means only CustomDataSetConfig instances work here; others raise
			// ClassCastException, which is wrapped and rethrown.
			CustomDataSetConfig sqlDSC = (CustomDataSetConfig)this.dataSetConfig;
			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();
			DataSet ds = null;
			int colcount = 0;

			// 获取v5的数据集配置信息
			AMFContext context = AMFContext.getCurrentContext();
			HttpServletRequest request = context.getRequest();
			Map customPropertiesMap = rd.getCustomProperties();
			String dataSetConfigJSON = (String) customPropertiesMap
					.get("dataSetConfigJSON");

			JSONObject dataSetConfigJSONObject = new JSONObject(
					dataSetConfigJSON);
			JSONArray jsonArray = dataSetConfigJSONObject
					.getJSONArray("dsFeature");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				String tempDatasourceName = jsonObject
						.getString("dataSourceName");
				String tempDsName = jsonObject.getString("name");
				String roleType = "private";
				// A private match stops the loop at once. Non-private matches keep looping, so the
				// last matching entry's XML and dataset are kept.
				if (datasourceName.equals(tempDatasourceName)
						&& dsName.equals(tempDsName)) {
					roleType = jsonObject.getString("roleType");
					dscXML.setRoleType(roleType);

					// 如果是私有数据集
					if ("private".equals(roleType)) {
						String xmlInfo = jsonObject
								.getString("xmlInfo");
						if (!"".equals(xmlInfo)) {
							dscXML.setXmlInfo(xmlInfo);
						} else {
							throw new Exception("私有数据集：报表中缺少数据集信息");
						}
						
						ds = DataSetTools.getDataSet(xmlInfo, request,
								false);
						break;
					} else {
						String content = "";
						try {
							content = DataSetTools.getDataSetConfigContent(
									datasourceName, dsName);
						} catch (Exception e) {
							throw new Exception("数据集配置文件不存在或文件内容为空!");

						}
						dscXML.setXmlInfo(content);
						ds = DataSetTools.getDataSet(content, request,
								false);
					}
				}
			}

			// A null dataset only records a message; it surfaces only if a later step throws.
			if (ds == null) {
				errorInfo = "数据集运算返回内容为空!";
			} else {
				colcount = ds.getColCount();
				List<PropertyVO> props = new ArrayList<PropertyVO>();

				setColTitles(dscXML, aliasManager, datasourceName, dsName, ds,
						colcount, props);
			}

			dscXML.setDataSourceName(sqlDSC.getDataSourceName());
			
			//数据集别名
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName, dsName, "简体中文");
			if(datasetAlias == null || "".equals(datasetAlias)){
				datasetAlias = sqlDSC.getName();
			}
			dscXML.setAlias(datasetAlias);
			
			dscXML.setName(sqlDSC.getName());
			dscXML.setType("custom");
			
			//添加自定义数据集参数
			addCustomDataSetParams(dscXML, sqlDSC, dscXML.getXmlInfo());
			
		} catch (Exception e) {
			throw new Exception("".equals(errorInfo) ? e.getMessage() : errorInfo, e);
		}finally{
			if(aliasManager != null){
				aliasManager.release();
			}
			if(dbMgr != null){
				dbMgr.release();
			}
		}

		return dscXML;
	}
	
	private void addCustomDataSetParams(com.ixrotor.flexdesigner.vo.DataSetConfig dscXML,
			CustomDataSetConfig customDataset, String xmlInfo) {
		// If parsing throws, the stack trace is printed and this empty list stays, which sends
		// control to the fallback branch below.
		List<Param> paramList = new ArrayList<Param>();
		try {
			paramList = DataSetTools.getDataSetParams(xmlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] argNames = customDataset.getArgNames();
		String[] argValues = customDataset.getArgValue();
		
		// With no argument names the method returns before setParams, so the result's params are
		// left as they were.
		if (argNames == null || argNames.length == 0) {
			return;
		}

		int pc = argNames.length;
		List<Param> pl = new ArrayList<Param>();
		
		//未解析出参数时，按参数值逐个生成参数
		if(paramList.size() == 0){
			for (int i = 0; i < pc; i++) {
				String pe = argValues[i];//参数表达式
				Param tempPa = new Param();
				tempPa.setParamName("rqjr"+i);
				tempPa.setValue(argValues[i]);
				tempPa.setParamExp(pe);
				tempPa.setParamType("1");
				tempPa.setShowInCommonQuery(false);
				tempPa.setDsParam(true);
				pl.add(tempPa);
			}
			
		}else{//否则按参数名在已解析的参数中查找
			// Each argument name is looked up among the parsed parameters and unmatched names are
			// dropped. With arguments [a, b] and only a parsed, one parameter results; a repeated
			// name adds the same Param object twice.
			for (int i = 0; i < pc; i++) {
				String pe = argNames[i];//参数表达式
				Param tempPa = findParamByExp(pe, paramList);
				if(tempPa != null){
					pl.add(tempPa);
				}
			}
		}

		dscXML.setParams(pl);
	}

	/**
	 * 根据参数表达式，在参数list中找到相应的参数对象
	 */
	private Param findParamByExp(String pe, List<Param> paramList) {
		// A null or empty expression never matches.
		if (pe == null || "".equals(pe)) {
			return null;
		}

		int pc = paramList.size();
		for (int i = 0; i < pc; i++) {
			Param tp = paramList.get(i);
			String tempParamExp = tp.getParamExp();
			// Fills a missing expression with the parameter's name, changing the parsed Param
			// itself, so later lookups match on the name. The first match in list order is
			// returned.
			if(tempParamExp == null || "".equals(tempParamExp)){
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
