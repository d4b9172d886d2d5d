/*
 * Converts a SQL data set definition from the report model into the designer's DataSetConfig value
 * object. Before running anything, it parses the SQL text with SQLParser to record the tables, the
 * plain columns, one calculated column, and the where and sort clauses, using splitTopLevel for
 * the column list. It then finds the data set in the report's dataSetConfigJSON property and runs
 * it. It fills column titles through the inherited setColTitles and attaches parameters through
 * the inherited addDataSetParam. The DB and alias managers are created on each call and released
 * in finally.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.base4.util.SQLParser;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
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

/**
 * 用来转换V5.0sql的数据集
 */
public class V5SQLDataSetConfig extends AbstractV5DataSetConfig {

	/**
	 * Source definition given at construction; getV5DataSetConfig casts it to SQLDataSetConfig, so
	 * any other subtype fails there and the catch rewraps the error.
	 */
	private DataSetConfig dataSetConfig;

	public V5SQLDataSetConfig(DataSetConfig dsc) {
		dataSetConfig = dsc;
	}

	@SuppressWarnings({ "rawtypes", "deprecation" })
	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(ReportDefine rd) throws Exception{
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;
		String errorInfo = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();

			SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dataSetConfig;
			
			String datasourceName = sqlDSC.getDataSourceName();
			String dsName = sqlDSC.getName();
			
			DataSource dataSource = dbMgr.getDataSource(datasourceName);
			 
			String oldSql = sqlDSC.getSQL();
			
			// Clause text is split on commas without trimming: "a, b" gives "a" and " b".
			// Commas inside parentheses do not split a column, so nvl(a,0) stays one entry.
			SQLParser sqlParser = new SQLParser(oldSql);
			
			//获取表 
			String[] tables = sqlParser.getClause(1).split(",");
			// Table names come from a plain comma split with no parenthesis tracking, so a comma
			// inside parentheses in that clause does split an entry, unlike the column list.
			List<String> tableList = new ArrayList<String>();
			for (int i = 0; i < tables.length; i++) {
				tableList.add(tables[i]);
			}
			//获取字段
			String[] columns = splitTopLevel(sqlParser.getClause(0));
			List<String> columnList = new ArrayList<String>();
			String calcCol = ""; // 如select 1 as a ; a 算为计算字段单独赋值
			for (int i = 0; i < columns.length; i++) {
				// A column counts as calculated only if it contains " as " or " AS " with spaces
				// around it. Each one overwrites calcCol, so for "x, 1 as a, 2 as b" columns
				// become ["x"] and calcCol keeps only " 2 as b".
				if(columns[i].contains(" as ")||columns[i].contains(" AS ")){
					calcCol =columns[i];
				}else{
					columnList.add(columns[i]);
				}
			}
			dscXML.setColumns(columnList);
			dscXML.setTables(tableList);
			dscXML.setCaleColumns(calcCol);
			//获取where
			dscXML.setWhereStr(sqlParser.getClause(2));
			//获取排序
			dscXML.setSortStr(sqlParser.getClause(5));
			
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
			// Only an entry matching both data source and data set name is used; a private match
			// ends the loop, while a shared match lets a later match replace xmlInfo and ds.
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

			// With no matching entry ds stays null and titles are skipped; errorInfo only replaces
			// the message if a later step throws.
			if (ds == null) {
				errorInfo = "数据集运算返回内容为空!";
			} else {
				colcount = ds.getColCount();
				
				List<PropertyVO> props = new ArrayList<PropertyVO>();
				setColTitles(dscXML, aliasManager, datasourceName, dsName, ds, colcount, props);
			}
			dscXML.setDataSourceName(sqlDSC.getDataSourceName());

			// 获取数据集别名
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName, dsName, "简体中文");
			// The alias is looked up under the Simplified Chinese label and falls back to the data
			// set name when it is null or empty.
			if (datasetAlias == null || "".equals(datasetAlias))
				datasetAlias = sqlDSC.getName();

			dscXML.setAlias(datasetAlias);
			dscXML.setName(sqlDSC.getName());
			dscXML.setSql(oldSql);
			dscXML.setType("sql");
			dscXML.setDbtype(""+dataSource.getDBType());
			addDataSetParam(dscXML, sqlDSC, dscXML.getXmlInfo());
		} catch (Exception e) {
			// The rethrown exception keeps the original as its cause and uses errorInfo as the
			// message only when it was set.
			throw new Exception("".equals(errorInfo) ? e.getMessage() : errorInfo, e);
		}finally{
			if(aliasManager != null) aliasManager.release();
			if(dbMgr !=null) dbMgr.release();
		}
		
		return dscXML;
	}

	/**
	 * Splits on commas only at parenthesis depth zero and leaves each piece untrimmed. The text
	 * after the last comma is always added, so an empty string gives one empty entry. For example,
	 * "a,nvl(b,0),c" gives "a", "nvl(b,0)" and "c". A stray ")" pushes depth below zero, after
	 * which commas no longer split.
	 */
	private static String[] splitTopLevel(String s) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

}
