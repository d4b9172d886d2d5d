package com.ixrotor.interfaces;

import com.ixbeto.report4.dataset.ColInfoBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据集解析：把设计器传来的数据集定义连同其字段转成分析用的数据集描述。
 * 实现类由 CreateDataSetParser 按数据集类型选出
 */
public interface IDataSetParser {

	/**
	 * 设计器传来的数据集（请求参数 content 为数据集定义，dataSetName、dataSourceName、dataSetType，都是Base64编码）
	 * 的描述：&lt;root&gt;&lt;datasource name value dataSourceName type 参数属性 sql className&gt;&lt;column .../&gt;...&lt;/datasource&gt;&lt;/root&gt;，
	 * 以Base64编码返回
	 * 
	 * @param aFields 数据集的字段
	 */
	String getDataSetInfoFromV5Designer(HttpServletRequest request, List<ColInfoBase> aFields) throws Exception;
}
