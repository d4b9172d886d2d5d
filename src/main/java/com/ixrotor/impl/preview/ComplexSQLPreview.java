/*
 * Previews a complex SQL dataset by building a CSQLDataSetConfig from the request and running it
 * through SQLDataSetFactory.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.SQLDataSetFactory;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.interfaces.ADataSetPreview;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 复杂SQL数据集预览：请求参数 sql 为语句，其中的 ${宏名} 换为宏值，问号依次取各参数
 */
public class ComplexSQLPreview extends ADataSetPreview {

	public ComplexSQLPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		CSQLDataSetConfig dsc = new CSQLDataSetConfig();
		dsc.setName(dsName());
		dsc.setDataSourceName(param("dataSourceName"));
		dsc.setSQL(param("sql"));
		List<Param> params = getSqlParamList();
		// Parameters are added in request order, each with its expression or @name and its data
		// type code.
		for (Param p : params) {
			dsc.addParam(paramExp(p), dataType(p));
		}
		// The context carries the parameter values, the macro values and the named data source as
		// the default connection.
		return getDataSet(getContext(params, getMacroMap(), dsc.getDataSourceName()), dsc, new SQLDataSetFactory());
	}
}
