/*
 * Converts one v4 custom dataset configuration into a v5 DataSetConfig. getV5DataSetConfig
 * computes the v4 dataset through CustomDataSetFactory with the given context to read its columns.
 * It turns the v4 argument values into Param objects and builds dataset XML that names the factory
 * class and lists those parameters. It then fills in the name, the data source, an alias with a
 * name fallback, and the type "custom", and calls the inherited setColTitles. Only an alias
 * manager is created, and it is released in the finally block.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 自定义数据集配置的处理类
 */
public class TranV4CustomDataSetConfig  extends AbstractTranV4DataSetConfig {
	/**
	 * The v4 configuration given to the constructor; it is cast to CustomDataSetConfig in
	 * getV5DataSetConfig.
	 */
	private DataSetConfig dataSetConfig;
	
	/**
	 * 构造器
	 * @param dsc v4 数据集配置对象
	 */
	public TranV4CustomDataSetConfig(DataSetConfig dsc) {	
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
		IAliasManager aliasManager = null;
		try {
			aliasManager = AliasManagerUtils.newAliasManager();
			CustomDataSetConfig customDsc = (CustomDataSetConfig)this.dataSetConfig;

			String datasourceName = customDsc.getDataSourceName();
			String dsName = customDsc.getName();

			DataSet ds= null;
			CustomDataSetFactory sdsf = new CustomDataSetFactory();
			setCalcContext(ctx);
			// The computed dataset is used only for its column count and columns; a null result
			// aborts the conversion.
			ds = sdsf.createDataSet(ctx,this.dataSetConfig,true);

			if (ds==null) {
				throw new Exception("数据集运算返回内容为空!");
			}

			//处理第一块 模型信息
			dscXML.setRoleType("private");
			// Must run before buildXml because the parameters element is built from this list.
			List<Param> paramList = buildParams(dscXML, customDsc);
			dscXML.setXmlInfo(buildXml(customDsc, paramList));
			int colcount = ds.getColCount();

			////第二块模型基本信息
			dscXML.setDataSourceName(customDsc.getDataSourceName());
			String datasetAlias = aliasManager.getDataSetAlias(datasourceName,dsName,"简体中文");
			if (datasetAlias == null || "".equals(datasetAlias)) {
				datasetAlias = customDsc.getName();
			}
			dscXML.setAlias(datasetAlias);
			dscXML.setName(customDsc.getName());
			// The v5 config type is "custom", while the XML root type attribute written by
			// addRootAttributes is "complex_sql".
			dscXML.setType("custom");

			//处理第二,三块信息 获取模型字段
			List<PropertyVO>  props = new ArrayList<PropertyVO>();
			setColTitles(dscXML,aliasManager,datasourceName,dsName,ds,colcount,props);
		}catch (Exception e) {
			// Failures reach the caller as a new Exception carrying only the original message.
			throw new Exception(e.getMessage());
		}finally {
			if (aliasManager!=null){
				aliasManager.release();
			}
		}
		return dscXML;
	}

	/**
	 * Builds one Param for each argument name, named "rqjr" + i, with the argument value at the
	 * same index as its expression; for example, names {"a","b"} with values {"x","y"} give
	 * rqjr0="x" and rqjr1="y". argValues must have at least as many entries as argNames. With null
	 * or empty names, the method returns an empty list and leaves the params on dscXML unset.
	 */
	private List<Param> buildParams(com.ixrotor.flexdesigner.vo.DataSetConfig dscXML, CustomDataSetConfig customDataSetConfig ){
		List<Param> pl = new ArrayList<Param>();
		String[] argNames = customDataSetConfig.getArgNames();
		String[] argValues = customDataSetConfig.getArgValue();
		if (argNames!=null && argNames.length!=0) {
			int pc = argNames.length;
			for (int i = 0; i < pc; i++) {
				String pe = argValues[i];
				//处理自定义数据集参数
				Param tempPa = new Param();
				tempPa.setParamName("rqjr" + i);
				tempPa.setParamExp(pe);
				tempPa.setParamType("1");
				tempPa.setShowInCommonQuery(false);
				tempPa.setDsParam(true);
				pl.add(tempPa);
			}
			dscXML.setParams(pl);
			return pl;
		}
		return pl;
	}

	private String buildXml(CustomDataSetConfig dsc, List<Param> paramList) {
		String datasourceName = dsc.getDataSourceName();
		String datasetName = dsc.getName();
		Document document = DocumentHelper.createDocument();
		Element rootNew = document.addElement("dataset");
		//添加root Attributes
		addRootAttributes(dsc, datasourceName, datasetName, rootNew);
		//添加<custom_class>
		addCustomClass(dsc, rootNew);
		//添加<parameters>
		addParameters(dsc, rootNew,paramList);
		return document.asXML();
	}

	private void addRootAttributes(CustomDataSetConfig dsc, String datasourceName, String datasetName, Element rootNew) {
		rootNew.addAttribute("name", datasetName);
		rootNew.addAttribute("datasource", datasourceName);
		rootNew.addAttribute("type", "complex_sql");
		rootNew.addAttribute("version", "1.0");
	}

	private void addCustomClass(CustomDataSetConfig dsc, Element rootNew) {
		Element customClassElement = rootNew.addElement("custom_class");
		// The custom_class element holds the v4 factory class name as text.
		customClassElement.addText(dsc.getFactoryClass());
	}

	/**
	 * Writes one parameter element per Param, whose text is "@" plus the expression; buildParams
	 * sets no data type, description, value or edit style, so those attributes come from the Param
	 * defaults.
	 */
	private void addParameters(CustomDataSetConfig dsc, Element rootNew,List<Param> paramList) {
		Element parametersElement = rootNew.addElement("parameters");
		int pc = paramList.size();
		for (int i = 0; i < pc; i++){
			Param tp = paramList.get(i);
			Element param = parametersElement.addElement("parameter");

			param.addText("@"+tp.getParamExp());
			param.addAttribute("paramExp",tp.getParamExp());
			param.addAttribute("type", tp.getDataType());
			param.addAttribute("desc", tp.getDescription());
			param.addAttribute("defaultValue", tp.getValue());
			param.addAttribute("paramType",tp.getParamType());
			param.addAttribute("showInCommonQuery", tp.isShowInCommonQuery()+"");
			param.addAttribute("editStyle", tp.getEditStyleStr());
			param.addAttribute("isDsParam",tp.isDsParam()+"");
			param.addAttribute("fromMacroName","");
		}
	}


}
