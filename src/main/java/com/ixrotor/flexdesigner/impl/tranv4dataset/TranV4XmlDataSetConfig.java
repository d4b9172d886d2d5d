/*
 * Converts an XML-file data set config into a flexdesigner DataSetConfig value object.
 * getV5DataSetConfig computes the data set once through XMLDataSetFactory to get its column count,
 * fills name, alias, data source name and the type xml, and stores XML from buildXmlInfo. That XML
 * holds the root attributes and a file element carrying the file name. No database manager or
 * parameters are used; only an alias manager is created per call and released in the finally
 * block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.XMLDataSetFactory;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * xml数据集转换
 */
public class TranV4XmlDataSetConfig extends AbstractTranV4DataSetConfig {

	/**
	 * Config given at construction; the cast to XMLDataSetConfig in getV5DataSetConfig fails for
	 * other subtypes, and that failure is rethrown as a plain Exception.
	 */
	private DataSetConfig dataSetConfig;

	public TranV4XmlDataSetConfig(DataSetConfig dsc) {
		this.dataSetConfig = dsc;
	}

	@Override
	public com.ixrotor.flexdesigner.vo.DataSetConfig getV5DataSetConfig(
			Context ctx, ReportDefine rd) throws Exception {

		com.ixrotor.flexdesigner.vo.DataSetConfig dscXML = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		IAliasManager aliasManager = null;
		try {
			aliasManager = AliasManagerUtils.newAliasManager();

			// xml集
			XMLDataSetConfig xmlDsc = (XMLDataSetConfig) dataSetConfig;

			String datasourceName = xmlDsc.getDataSourceName();
			String dsName = xmlDsc.getName();
			// 计算数据集 获取colTitles
			DataSet ds = null;
			XMLDataSetFactory sdsf = new XMLDataSetFactory();

			setCalcContext(ctx);
			// The config's row range is not narrowed before this call, unlike the SQL and
			// procedure converters, so the factory runs with the range the config already holds.
			ds = sdsf.createDataSet(ctx, dataSetConfig, true);

			// A null result from the factory ends the conversion with an error.
			if (ds == null) {
				throw new Exception("数据集运算返回内容为空!");
			}

			dscXML.setRoleType("private");
			dscXML.setXmlInfo(buildXmlInfo(xmlDsc));
			int colcount = ds.getColCount();
			dscXML.setDataSourceName(xmlDsc.getDataSourceName());

			// The alias is looked up by data source name and data set name under the 简体中文 key;
			// null or empty falls back to the data set name.
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,
					dsName, "简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = xmlDsc.getName();
			}

			dscXML.setAlias(datasetAlias);
			dscXML.setName(xmlDsc.getName());
			dscXML.setType("xml");

			// 设置字段
			List<PropertyVO> props = new ArrayList<PropertyVO>();
			// Hands the data set, its column count, the alias manager, both names and an empty
			// PropertyVO list to the inherited setColTitles.
			setColTitles(dscXML, aliasManager, datasourceName, dsName, ds,
					colcount, props);

		} catch (Exception e) {
			// Any failure is rethrown as a new Exception that keeps only the message.
			throw new Exception(e.getMessage());
		} finally {
			if (aliasManager != null) {
				aliasManager.release();
			}
		}
		return dscXML;
	}

	private String buildXmlInfo(XMLDataSetConfig dsc) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();

		// -- 创建 document . --

		Document document = DocumentHelper.createDocument();

		// -- 设置 root 节点. --
		Element rootNew = document.addElement("dataset");

		// 数据集xml的根节点属性
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);

		// 添加file节点
		addFile(dsc, rootNew);

		return document.asXML();
	}

	private void addRootAttributes(XMLDataSetConfig dsc,
			String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		// Here the root's type attribute matches the value object's type, xml.
		rootNew.addAttribute("type", "xml");
		rootNew.addAttribute("version", "1.0");
	}

	private void addFile(XMLDataSetConfig dsc, Element rootNew) {
		Element sqlElement = rootNew.addElement("file");
		// Only the file name is written; XML sets get no parameter, macro or row range entries.
		sqlElement.addText(dsc.getFileName());
	}

}
