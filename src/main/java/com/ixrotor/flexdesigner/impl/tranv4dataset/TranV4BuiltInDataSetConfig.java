/*
 * Converts one v4 built-in dataset configuration into a v5 DataSetConfig. getV5DataSetConfig first
 * computes the v4 dataset through BuiltinDataSetFactory with the given context, and a null result
 * aborts the conversion. It then builds a "dataset" XML description that lists the configured
 * column names and type names. Next it fills in the name, the data source, an alias looked up from
 * the alias manager, and the type "builtIn". The computed columns are then passed to the inherited
 * setColTitles. The alias and DB managers are created on each call and released in the finally
 * block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.BuiltinDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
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
 * 内置数据集配置的处理类
 */
public class TranV4BuiltInDataSetConfig  extends AbstractTranV4DataSetConfig {
	/**
	 * The v4 configuration given to the constructor; getV5DataSetConfig casts it to
	 * BuiltinDataSetConfig, so any other subtype fails there with a ClassCastException that is
	 * rethrown as a plain Exception.
	 */
	private DataSetConfig dataSetConfig;

	/**
	 * 构造器
	 * @param dsc v4 数据集配置对象
	 */
	public TranV4BuiltInDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig=dsc;
	}
	/**
	 * 获取并构造V5的数据集
	 * @param ctx 运算环境
	 * @param rd 原报表model
	 * @return 构造的V5数据集配置
	 */
	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(Context ctx,ReportDefine rd)throws Exception {
		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IDBManager dbMgr = null;
		IAliasManager aliasManager = null;
		try {
			dbMgr = DataManagerUtils.newDBManager();
			aliasManager = AliasManagerUtils.newAliasManager();
			BuiltinDataSetConfig bids = (BuiltinDataSetConfig) this.dataSetConfig;
			String datasourceName = bids.getDataSourceName();
			String dsName = bids.getName();

			DataSet ds= null;
			BuiltinDataSetFactory sdsf = new BuiltinDataSetFactory();
			setCalcContext(ctx);
			// The dataset is computed only so that its column count and column data can be read;
			// the XML itself comes from the configuration alone.
			ds= sdsf.createDataSet(ctx,this.dataSetConfig,true);

			if (ds==null) throw new Exception("数据集运算返回内容为空!");
			//处理第一块 模型信息
			dscXML.setRoleType("private");
			dscXML.setXmlInfo(buildXml(bids));


			//处理第二,三块信息 获取模型字段
			int colcount = ds.getColCount();
			////第二块模型基本信息
			dscXML.setDataSourceName(bids.getDataSourceName());
			// The alias is looked up by data source name, dataset name and the "简体中文" language
			// key; a null or empty result falls back to the dataset name, so dataset "orders" with
			// no alias is stored with alias "orders".
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,dsName,"简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = bids.getName();
			}
			dscXML.setAlias(datasetAlias);
			dscXML.setName(bids.getName());
			dscXML.setType("builtIn");
			List<PropertyVO> props = new ArrayList<PropertyVO>();
			// props starts empty, and setColTitles receives the computed dataset together with its
			// column count.
			setColTitles(dscXML, aliasManager, datasourceName, dsName, ds, colcount,props);
		}catch (Exception e) {
			// Any failure, including the null-dataset case above, reaches the caller as a new
			// Exception carrying only the original message; the original exception is not chained.
			throw new Exception(e.getMessage());
		}finally {
			// The finally block runs on both success and failure, so each manager created above is
			// released once.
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
	 * Produces a dataset element with name, datasource, type and version attributes and a child
	 * employees element holding one entry per column, serialized with asXML.
	 */
	private String buildXml(BuiltinDataSetConfig dsc) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();
		Document document = DocumentHelper.createDocument();
		Element rootNew = document.addElement("dataset");
		//添加root Attributes
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);
		//添加<employees>列信息
		addColumns(dsc, rootNew);

		return document.asXML();
	}

	private void addRootAttributes(BuiltinDataSetConfig dsc, String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		// The XML type attribute is "complex_sql", while getV5DataSetConfig sets the v5 config
		// type to "builtIn".
		rootNew.addAttribute("type", "complex_sql");
		rootNew.addAttribute("version", "1.0");
	}

	/**
	 * Writes one employee element per column name, with a 1-based number, the column name and a
	 * type name. When colTypes is null or shorter than colNames, the remaining columns get "字符串";
	 * for example, names {"id","name"} with types {1} give "整数" and then "字符串".
	 */
	private void addColumns(BuiltinDataSetConfig dsc, Element rootNew) {
		Element employees = rootNew.addElement("employees");
		String[] colNames = dsc.getColNames();

		byte[] colTypes = dsc.getColType();
		// A null colNames array leaves the employees element empty.
		for (int i = 0; colNames!=null && i<colNames.length ; i++) {
			Element employee = employees.addElement("employee");

			Element number = employee.addElement("number");
			number.setText(new Integer(i+1).toString());

			Element column = employee.addElement("column");
			column.setText(colNames[i]);

			Element type = employee.addElement("type");
			if (colTypes!=null && colTypes.length>i) {
				// The byte is concatenated into a signed decimal string, for example 11 becomes
				// "11", which is then matched by toTypeName.
				type.setText(toTypeName(""+colTypes[i]));
			}else{
				type.setText("字符串");
			}
		}
	}

	/**
	 * Matches the decimal type code exactly against a fixed table and returns the display name for
	 * that code.
	 */
	private String toTypeName(String value) {
		if ("0".equals(value)){
			return "默认";
		}else if ("1".equals(value)){
			return "整数";
		}else if ("2".equals(value)){
			return "长整数";
		}else if ("3".equals(value)){
			return "短整数";
		}else if ("4".equals(value)){
			return "大整数";
		}else if ("5".equals(value)) {
			return "浮点数";
		}else if ("6".equals(value)) {
			return "双精度数";
		}else if ("7".equals(value)) {
			return "数值";
		}else if ("8".equals(value)) {
			return "日期";
		}else if ("9".equals(value)) {
			return "时间";
		}else if ("10".equals(value)) {
			return "日期时间";
		}else if ("11".equals(value)) {
			return "字符串";
		}else if ("12".equals(value)) {
			return "布尔值";
		}else if ("51".equals(value)) {
			return "整数组";
		}else if ("52".equals(value)) {
			return "长整数组";
		}else if ("53".equals(value)) {
			return "短整数组";
		}else if ("54".equals(value)) {
			return "大整数组";
		}else if ("55".equals(value)) {
			return "浮点数组";
		}else if ("56".equals(value)) {
			return "双精度数组";
		}else if ("57".equals(value)) {
			return "数值数组";
		}else if ("58".equals(value)) {
			return "日期数组";
		}else if ("59".equals(value)) {
			return "时间数组";
		}else if ("60".equals(value)) {
			return "日期时间数组";
		}else if ("61".equals(value)) {
			return "字符串组";
		}else if ("62".equals(value)) {
			return "二进制";
		}else if ("103".equals(value)) {
			return "大文本";
		}else if ("101".equals(value)) {
			return "游标";
		}else{
			// Every code not listed above, including negative values, maps to "自动增长".
			return "自动增长";
		}
	}

}
