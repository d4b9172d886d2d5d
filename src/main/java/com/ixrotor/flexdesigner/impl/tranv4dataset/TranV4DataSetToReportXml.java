/*
 * Converts every dataset of a v4 report definition into v5 dataset configurations and stores them
 * on a ReportXML. For each v4 configuration, a factory picks the matching converter. A failure is
 * caught for that dataset alone, so the remaining datasets are still converted.
 */
package com.ixrotor.flexdesigner.impl.tranv4dataset;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixrotor.flexdesigner.factory.TranV4DataSetConfigFactory;
import com.ixrotor.flexdesigner.interfaces.AbstractDataSetToReportXml;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.ReportXML;

import java.util.ArrayList;
import java.util.List;

public class TranV4DataSetToReportXml extends AbstractDataSetToReportXml {
	private ReportDefine reportDefine;
	/**
	 * Starts empty and is overwritten by each failure, so it holds only the latest error message,
	 * even across repeated calls on the same instance.
	 */
	private String errorMessage = "";

	public TranV4DataSetToReportXml(ReportDefine reportDefine) {
		this.reportDefine = reportDefine;
	}

	/**
	 * 将v4报表中的数据集转换为v5数据集并设置到report中
	 *
	 * @return 转换出错时的错误信息，reportDefine为空时返回null
	 */
	@Override
	public String dataSetToReportXml(Context ctx,ReportXML report) {
		// Returns null here, while an empty string means every dataset converted without an error.
		if (reportDefine == null) {
			return null;
		}
		//处理数据集
		DataSetMetaData dsmd = this.reportDefine.getDataSetMetaData();
		if (dsmd != null && dsmd.getDataSetConfigCount() > 0) {
			int count = dsmd.getDataSetConfigCount();
			List<DataSetConfig> dscXMLs = new ArrayList<DataSetConfig>();
			for (int i = 0; i < count; i++) {
				com.ixbeto.report4.usermodel.DataSetConfig dsc = dsmd.getDataSetConfig(i);
				AbstractTranV4DataSetConfig absTranV4Dsc = TranV4DataSetConfigFactory.createV5DataSetConfigInstance(dsc);
				DataSetConfig v5dsc = null;
				try {
					v5dsc = absTranV4Dsc.getV5DataSetConfig(ctx,this.reportDefine);
				}catch (Exception e){
					e.printStackTrace();
					// An earlier failure's message is replaced by this one.
					errorMessage = e.getMessage();
				}
				// A dataset whose conversion failed is left out of the list.
				if (v5dsc!=null){
					dscXMLs.add(v5dsc);
				}
				// The same growing list is passed to the report on each pass, so after the loop it
				// holds every dataset that converted successfully.
				report.setDatasets(dscXMLs);
			}
		}
		return errorMessage;
	}


}
