package com.ixbeto.report4.dataset;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;

/**
 * 数据集工厂：按数据集定义在计算环境中生成数据集
 */
public interface IDataSetFactory {
	/**
	 * 生成数据集，出错时抛出ReportError
	 * @param retrieve 为false时只取列，不取数据行
	 */
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve);
}
