/*
 * Picks the converter that turns a report's data sets into XML. Reports whose custom properties
 * hold a dataSetConfigJSON entry get the v5 converter. All others, including reports with no
 * custom properties map, get the v4 converter.
 */
package com.ixrotor.flexdesigner.factory;

import com.ixbeto.report4.model.ReportDefine;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4DataSetToReportXml;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5DataSetToReportXml;
import com.ixrotor.flexdesigner.interfaces.AbstractDataSetToReportXml;

import java.util.Map;

/**
 * 将数据集转换为xml工厂类
 *
 */
public class DataSetToReportXmlFactory {
	
	/**
	 * 将数据集转换为xml接口对象
	 * @param rd 报表模型
	 * @return
	 */
	public static AbstractDataSetToReportXml createDataSetToReportXmlInstance(ReportDefine rd) {
		
		
		Map<String, String> customPropertiesMap = rd.getCustomProperties();
		if(customPropertiesMap != null && customPropertiesMap.get("dataSetConfigJSON") != null){
			System.out.println("---------------编辑时转换v5数据集--------------");
			return new V5DataSetToReportXml(rd);
		}else{
			System.out.println("---------------编辑时转换v4数据集--------------");
			return new TranV4DataSetToReportXml(rd);
		}
		
	}

}
