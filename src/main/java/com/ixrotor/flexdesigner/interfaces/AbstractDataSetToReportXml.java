package com.ixrotor.flexdesigner.interfaces;

import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.flexdesigner.vo.ReportXML;

/**
 * 此类采集V5/V6的数据集配置信息，并封装成为ReportXml对象
 * 参数说明：
 * Context context : 报表的计算上下文，其中包含的图表数据环境(RQOlapEnv)相关的信息，主要是利用多维数据集的相关信息
 * ReportXMl reportXML:封装了V5设计器dsx数据集文件信息的bean
 * */
public abstract class AbstractDataSetToReportXml {
	/**
	 * 返回由数据集信息转换而来的xml字符串
	 * @param context:主要包含了图表数据环境相关的信息
	 * @param reportXML:封装了数据集文件信息
	 * @return 返回封装后的数据集XML字符串
	 * */
	public abstract String dataSetToReportXml(Context context,ReportXML reportXML);
	

}
