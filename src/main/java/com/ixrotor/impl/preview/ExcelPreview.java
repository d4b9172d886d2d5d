/*
 * Previews an Excel dataset through ExcelDataSet with an empty argument list.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixrotor.impl.dataset.ExcelDataSet;
import com.ixrotor.interfaces.ADataSetPreview;

import javax.servlet.http.HttpServletRequest;

/**
 * Excel数据集预览：请求参数 dataSourceName 为导入的Excel文件名（见ExcelDataSet）
 */
public class ExcelPreview extends ADataSetPreview {

	public ExcelPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		CustomDataSetConfig dsc = new CustomDataSetConfig();
		dsc.setName(dsName());
		dsc.setDataSourceName(param("dataSourceName"));
		dsc.setFactoryClass(ExcelDataSet.class.getName());
		dsc.setArgNames(new String[0]);
		dsc.setArgValues(new String[0]);
		// No default data source is set because the data comes from a file; parameters and macros
		// still go into the context.
		return getDataSet(getContext(getSqlParamList(), getMacroMap(), null), dsc, new ExcelDataSet());
	}
}
