/*
 * Previews a text-file dataset, with the file path resolved and checked by XMLPreview.appFile.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.TxtDataSetFactory;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixrotor.interfaces.ADataSetPreview;

import javax.servlet.http.HttpServletRequest;

/**
 * 文本数据集预览：请求参数 fileName 为应用内的文本文件（首行列名，各列以制表符分隔），encoding 为其编码（缺省UTF-8）
 */
public class TXTPreview extends ADataSetPreview {

	public TXTPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		TxtDataSetConfig dsc = new TxtDataSetConfig();
		dsc.setName(dsName());
		dsc.setFileName(XMLPreview.appFile(param("fileName")));
		// An empty encoding is passed as null, leaving the choice to the factory.
		dsc.setEncoding(param("encoding").length() == 0 ? null : param("encoding"));
		// No default data source is set because the data comes from a file.
		return getDataSet(getContext(getSqlParamList(), getMacroMap(), null), dsc, new TxtDataSetFactory());
	}
}
