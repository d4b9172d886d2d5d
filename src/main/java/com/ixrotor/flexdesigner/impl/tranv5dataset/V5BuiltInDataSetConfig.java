/*
 * Turns a built-in report dataset into the designer's dataset value object. It finds this
 * dataset's entry in the report's "dataSetConfigJSON" custom property and evaluates the dataset
 * XML. For a private entry that XML comes from the entry itself; for any other role type it comes
 * from the stored config file. It then fills column titles, column names and types, the inline row
 * values, the alias, the name and the type "builtIn". An alias manager is opened first and
 * released in the finally block whatever happens.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixrotor.flexdesigner.AMFContext;
import com.ixrotor.flexdesigner.interfaces.AbstractV5DataSetConfig;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class V5BuiltInDataSetConfig extends AbstractV5DataSetConfig {

	/**
	 * Held as the general type; getV5DataSetConfig casts it to BuiltinDataSetConfig, so a config
	 * of another subclass raises ClassCastException there, which the catch wraps and rethrows.
	 */
	private DataSetConfig dataSetConfig;

	public V5BuiltInDataSetConfig(DataSetConfig dsc) {
		super();
		this.dataSetConfig = dsc;
	}

	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(
			ReportDefine rd) throws Exception {
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IAliasManager aliasManager = null;
		String errorInfo = "";
		try {
			aliasManager = AliasManagerUtils.newAliasManager();
			BuiltinDataSetConfig bdsc = (BuiltinDataSetConfig)this.dataSetConfig;
			String datasourceName = bdsc.getDataSourceName();
			String dsName = bdsc.getName();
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
			// The JSON must hold a "dsFeature" array; getJSONArray throws JSONException when it is
			// absent, and the catch below rethrows that with its message.
			JSONArray jsonArray = dataSetConfigJSONObject
					.getJSONArray("dsFeature");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				String tempDatasourceName = jsonObject
						.getString("dataSourceName");
				String tempDsName = jsonObject.getString("name");
				// Only a matching entry overwrites this default with its own "roleType".
				String roleType = "private";
				// An entry matches only when both the data source name and the dataset name are
				// equal to this config's.
				if (datasourceName.equals(tempDatasourceName)
						&& dsName.equals(tempDsName)) {
					roleType = jsonObject.getString("roleType");
					dscXML.setRoleType(roleType);

					// 如果是私有数据集
					if ("private".equals(roleType)) {
						String xmlInfo = jsonObject.getString("xmlInfo");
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

			// Null here means no entry matched or evaluation returned null. Nothing is thrown at
			// this point; errorInfo only replaces the message if a later step throws.
			if (ds == null) {
				errorInfo = "数据集运算返回内容为空!";
			} else {
				colcount = ds.getColCount();
				List<PropertyVO> props = new ArrayList<PropertyVO>();
				
				// The inherited setColTitles gets a fresh, empty props list and the evaluated
				// dataset's column count.
				setColTitles(dscXML, aliasManager, datasourceName, dsName, ds,
						colcount, props);
				
				// Names and types come from the built-in config, not from the evaluated dataset.
				// colTypes needs at least as many entries as colNames, or the loop throws
				// ArrayIndexOutOfBoundsException. Each byte is stored as text, so a type byte of 4
				// becomes "4".
				String[] colNames = bdsc.getColNames();
				byte[] colTypes = bdsc.getColType();
				String[][] values = bdsc.getValues();
				List nameList = new ArrayList();
				List typeList = new ArrayList();
				for (int i = 0; i < colNames.length; i++) {
					nameList.add(colNames[i]);
					typeList.add("" + colTypes[i]);
				}
				dscXML.setColNames(nameList);
				dscXML.setColTypes(typeList);
				
				List valueList = new ArrayList();
				// Each row array is copied into its own list; a null values array leaves an empty
				// outer list.
				if(values != null){
					for(int i = 0; i < values.length; i++){
						String[] value1 = values[i];
						List value1List = new ArrayList();
						for (int j = 0; j < value1.length; j++) {
							value1List.add(value1[j]);
						}
						valueList.add(value1List);
					}
				}
				dscXML.setValues(valueList);
			}
			
			dscXML.setDataSourceName(bdsc.getDataSourceName());
			
			//数据集别名
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName, dsName, "简体中文");
			if(datasetAlias == null || "".equals(datasetAlias)){
				datasetAlias = bdsc.getName();
			}
			dscXML.setAlias(datasetAlias);
			
			dscXML.setName(bdsc.getName());
			dscXML.setType("builtIn");
		} catch (Exception e) {
			// If an error message was recorded above, it replaces the underlying exception's
			// message; the original exception is kept as the cause.
			throw new Exception("".equals(errorInfo) ? e.getMessage() : errorInfo, e);
		}finally{
			if(aliasManager != null){
				aliasManager.release();
			}
		}

		return dscXML;
	}

}
