/*
 * Converts every dataset of a report definition into designer dataset value objects and stores
 * them on the report. For each dataset config the factory picks a type-specific converter. Each
 * converter's result is collected into one list, which is set on the report. A failing dataset is
 * skipped, its stack trace is printed and its message is recorded. The method returns the recorded
 * message, which holds the last failure seen.
 */
package com.ixrotor.flexdesigner.impl.tranv5dataset;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixrotor.flexdesigner.factory.V5DataSetConfigFactory;
import com.ixrotor.flexdesigner.interfaces.AbstractDataSetToReportXml;
import com.ixrotor.flexdesigner.interfaces.AbstractV5DataSetConfig;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.ReportXML;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表中数据集和v5数据集配置内容接口
 *
 */
public class V5DataSetToReportXml extends AbstractDataSetToReportXml {

	private ReportDefine reportDefine;
	/**
	 * Kept across calls on the same instance, so a later call with no datasets, or with no
	 * failures, returns an earlier call's message.
	 */
	private String errorInfo = "";
	
	public V5DataSetToReportXml(ReportDefine reportDefine){
		this.reportDefine = reportDefine;
	}
	
	@Override
	public String dataSetToReportXml(Context ctx, ReportXML report) {
		if(reportDefine == null){
			return null;
		}
		
		//1)获取dataset
		DataSetMetaData dsmd = reportDefine.getDataSetMetaData();
		// Returns errorInfo as it stands, which is empty on a fresh instance.
		if(dsmd == null || dsmd.getDataSetConfigCount() <= 0){
			//报表中无数据集
			return errorInfo;
		}
		
		// 2)生成数据集配置信息，封装成dataSetXML类，添加到列表中
		int count = dsmd.getDataSetConfigCount();
		List<DataSetConfig> dscXMLs = new ArrayList<DataSetConfig>();
		for (int i = 0; i < count; i++) {
			com.ixbeto.report4.usermodel.DataSetConfig dsc = dsmd.getDataSetConfig(i);
			
			AbstractV5DataSetConfig absV5Dsc = V5DataSetConfigFactory.createV5DataSetConfigInstance(dsc);
			DataSetConfig v5dsc = null;
			try {
				v5dsc = absV5Dsc.getV5DataSetConfig(reportDefine);
			} catch (Exception e) {
				e.printStackTrace();
				// Each failure overwrites the previous message, so only the last one is returned.
				errorInfo =  e.getMessage();
			}
			if(v5dsc != null){
				dscXMLs.add(v5dsc);
			}

			// The same list is set on every pass, so the report ends up holding every dataset that
			// converted.
			report.setDatasets(dscXMLs);
		}

		return errorInfo;
	}

}
