/*
 * Converts a text-file data set definition into the designer's DataSetConfig value object,
 * including its row values. getV5DataSetConfig finds the data set in the report's
 * dataSetConfigJSON property and runs it. It fills titles through setColTitles and stores each row
 * as one tab-joined string built by getValueRows. Only an alias manager is opened, and it is
 * released in finally; no SQL, database type or parameters are recorded.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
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

public class V5TxtDataSetConfig extends AbstractV5DataSetConfig {

	/**
	 * Source definition given at construction; it is cast to TxtDataSetConfig on each conversion,
	 * so another subtype fails there.
	 */
	private DataSetConfig dataSetConfig;

	public V5TxtDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig = dsc;
	}

	@SuppressWarnings("deprecation")
	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(ReportDefine rd) throws Exception{
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IAliasManager aliasManager = null;
		String errorInfo = "";
		try {
			aliasManager = AliasManagerUtils.newAliasManager();
			 
			 TxtDataSetConfig tdsc = (TxtDataSetConfig) dataSetConfig;
			 
			String datasourceName = tdsc.getDataSourceName();
			String dsName = tdsc.getName();
			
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
			// An entry is used only when both names match; a private match ends the loop, while a
			// shared match lets a later match overwrite xmlInfo and ds.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String tempDatasourceName = jsonObject.getString("dataSourceName");
				String tempDsName = jsonObject.getString("name");
				String roleType = "private";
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
							content = DataSetTools.getDataSetConfigContent(datasourceName, dsName);
						} catch (Exception e) {
							throw new Exception("数据集配置文件不存在或文件内容为空!");
						}
						dscXML.setXmlInfo(content);
						ds = DataSetTools.getDataSet(content, request, false);
					}
				}
			}

			// With no matching entry ds stays null, so neither titles nor values are set;
			// errorInfo matters only if a later step throws.
			if (ds == null) {
				errorInfo = "数据集运算返回内容为空!";
			} else {
				
				colcount = ds.getColCount();
				
				List<PropertyVO> props = new ArrayList<PropertyVO>();
				setColTitles(dscXML, aliasManager, datasourceName, dsName, ds, colcount, props);
				
				dscXML.setValues(getValueRows(ds));
			}
			dscXML.setDataSourceName(tdsc.getDataSourceName());

			// 获取数据集别名
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName, dsName, "简体中文");
			if (datasetAlias == null || "".equals(datasetAlias))
				datasetAlias = tdsc.getName();

			dscXML.setAlias(datasetAlias);
			dscXML.setName(tdsc.getName());
			dscXML.setType("txt");
		} catch (Exception e) {
			// The original exception stays as the cause, and errorInfo replaces its message only
			// when set.
			throw new Exception("".equals(errorInfo) ? e.getMessage() : errorInfo, e);
		}finally{
			if(aliasManager != null) aliasManager.release();
		}
		
		return dscXML;
	}

	/**
	 * Reads rows with 1-based indexes from 1 to getRowCount and joins values with tabs; a null
	 * value appears as the text null, so [1, null, "x"] becomes "1\tnull\tx". The column loop is
	 * bounded by getColCount, while the separator test uses the row array's length.
	 */
	private static List<String> getValueRows(DataSet ds) {
		List<String> rlt = new ArrayList<String>();
		for (int i = 1; i <= ds.getRowCount(); i++) {
			Object[] datas = ds.getRowData(i);
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < ds.getColCount(); j++) {
				sb.append(datas[j]);
				if (j != datas.length - 1)
					sb.append("\t");
			}
			rlt.add(sb.toString());
		}
		return rlt;
	}	

}
