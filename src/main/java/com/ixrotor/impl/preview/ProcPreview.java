/*
 * Previews a stored-procedure dataset with ProcDataSetFactory, adding each request parameter with
 * its mode and output name.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.ProcDataSetFactory;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.interfaces.ADataSetPreview;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 存储过程数据集预览：请求参数 sql 为调用语句；参数的 paramMode 为1时是输出参数，其结果名为 outPutName
 */
public class ProcPreview extends ADataSetPreview {

	public ProcPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		ProcDataSetConfig dsc = new ProcDataSetConfig();
		dsc.setName(dsName());
		dsc.setDataSourceName(param("dataSourceName"));
		dsc.setSQL(param("sql"));
		List<Param> params = getSqlParamList();
		for (Param p : params) {
			// Any paramMode other than "1", the default "0" included, is passed as mode 0.
			byte mode = "1".equals(p.getParamMode()) ? (byte) 1 : (byte) 0;
			// The output name is passed for every parameter, input ones included.
			dsc.addParam(paramExp(p), dataType(p), mode, p.getOutPutName());
		}
		return getDataSet(getContext(params, getMacroMap(), dsc.getDataSourceName()), dsc, new ProcDataSetFactory());
	}
}
