/*
 * Turns a complex-SQL report dataset into the designer's dataset value object. The dataset entry
 * is found in the report's "dataSetConfigJSON" "dsFeature" array and its XML is evaluated. Private
 * entries supply their own XML; other role types load the stored config file. Column titles,
 * alias, original SQL, database type and type "complex_sql" are filled in. Dataset parameters are
 * then added from the XML chosen above. A DB manager and an alias manager are opened at the start
 * and both are released in the finally block.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixrotor.flexdesigner.AMFContext;
import com.ixrotor.flexdesigner.interfaces.AbstractV5DataSetConfig;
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

public class V5CSQLDataSetConfig extends AbstractV5DataSetConfig {

	/**
	 * Cast to CSQLDataSetConfig in getV5DataSetConfig; any other subclass raises
	 * ClassCastException, which is wrapped and rethrown.
	 */
	private DataSetConfig dataSetConfig;
	

	public V5CSQLDataSetConfig(DataSetConfig dsc) {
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
			CSQLDataSetConfig sqlDSC = (CSQLDataSetConfig)this.dataSetConfig;
			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();
			// The data source is fetched before the JSON is read; it is used only at the end, for
			// the database type.
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			// The SQL is copied unchanged into the result; evaluation uses the XML, not this SQL.
			String oldSql = sqlDSC.getSQL();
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
				// Both names must match. A private match stops the loop; non-private matches do
				// not, so the last matching entry decides the XML and dataset.
				if (datasourceName.equals(tempDatasourceName)
						&& dsName.equals(tempDsName)) {
					roleType = jsonObject.getString("roleType");
					dscXML.setRoleType(roleType);

					// 如果是私有数据集
					if ("private".equals(roleType)) {
						String xmlInfo = jsonObject.getString("xmlInfo");
						if (!"".equals(xmlInfo)) {
							dscXML.setXmlInfo(xmlInfo);
							// Writes the private XML to standard output every time a private entry
							// matches.
							System.out.println("v4转化以后的xmlInfo>"+xmlInfo);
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
			
			// A null dataset only records a message here; it becomes the thrown message only if a
			// later step fails.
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
			dscXML.setSql(oldSql);
			dscXML.setType("complex_sql");
			// The database type is turned into text by string concatenation.
			dscXML.setDbtype("" + dataSource.getDBType());
			
			//添加数据集参数
			addDataSetParam(dscXML, sqlDSC, dscXML.getXmlInfo());
			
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

}
