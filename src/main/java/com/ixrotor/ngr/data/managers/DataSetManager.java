/*
 * Gives field edit styles by reading a data set's XML definition through DataSetTools once per
 * data source and set name, keeping the parsed root until release. Its static helpers remove a
 * set's registered aliases and build a MyDataSet that points at the definition file.
 */
package com.ixrotor.ngr.data.managers;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.model.MyDataSet;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * 数据集管理：数据集的定义文件、登记的别名，以及数据集字段的编辑风格（定义中 fieldStructure 的 editStyle）
 */
public class DataSetManager implements IDataSetManager {

	/** 已读的数据集定义，按"数据源名.数据集名" */
	private final Map<String, Element> definitions = new HashMap<String, Element>();

	/**
	 * 删除数据集登记的别名（数据集和数据集字段的各别名集中的别名）
	 * 
	 * @param dataSetNames 以分号分隔的数据集名
	 */
	public static void deleteDataSetsByName(String dataSourceName, String dataSetNames) throws SQLException {
		// One connection serves every name and is closed even if a delete fails.
		DBAccess dba = new DBAccess();
		try {
			// Empty segments are skipped, so "A;;B;" deletes aliases for A and B only. Field
			// aliases go before the set's own aliases, in every alias set.
			for (String name : dataSetNames.split(";")) {
				if (name.length() == 0) {
					continue;
				}
				dba.executeUpdate("delete from t_alias_dsfield where datasource_name = ? and dataset_name = ?",
						Arrays.asList(dataSourceName, name));
				dba.executeUpdate("delete from t_alias_dataset where datasource_name = ? and dataset_name = ?",
						Arrays.asList(dataSourceName, name));
			}
		} finally {
			dba.close();
		}
	}

	/**
	 * 取数据集，其路径为定义文件在应用内的路径
	 */
	public static MyDataSet getDataSetByDataSourceNameAndDataSetName(String dataSourceName, String dataSetName) {
		// configPath rejects names that contain path separators, throwing
		// IllegalArgumentException.
		return new MyDataSet(DataSetTools.configPath(dataSourceName, dataSetName, ".xml"));
	}

	public String getEditStyle(String dataSourceName, String dataSetName, String fieldName) throws Exception {
		String key = dataSourceName + "." + dataSetName;
		Element root = definitions.get(key);
		if (root == null) {
			// A missing definition file throws from getDataSetConfigContent before anything is
			// cached.
			root = DataSetTools.parse(DataSetTools.getDataSetConfigContent(dataSourceName, dataSetName));
			definitions.put(key, root);
		}
		Element structures = root.getChild("structures");
		// With no structures element the result is "". Otherwise the first fieldStructure whose
		// field attribute equals fieldName wins, and a missing editStyle gives "".
		for (Object o : structures == null ? new java.util.ArrayList<Object>() : structures.getChildren("fieldStructure")) {
			Element field = (Element) o;
			if (fieldName.equals(field.getAttributeValue("field"))) {
				return field.getAttributeValue("editStyle", "");
			}
		}
		return "";
	}

	/**
	 * 放弃已读的数据集定义
	 */
	public void release() {
		definitions.clear();
	}
}
