/*
 * Previews an XML-file dataset and provides appFile, which TXTPreview also uses to resolve a file
 * name inside the application directory.
 */
package com.ixrotor.impl.preview;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.XMLDataSetFactory;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixrotor.interfaces.ADataSetPreview;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * XML数据集预览：请求参数 fileName 为应用内的XML数据文件（格式见XMLDataSetFactory），encoding 为其编码（缺省UTF-8）
 */
public class XMLPreview extends ADataSetPreview {

	public XMLPreview(HttpServletRequest request) {
		super(request);
	}

	public DataSet getDataSet() {
		XMLDataSetConfig dsc = new XMLDataSetConfig();
		dsc.setName(dsName());
		dsc.setFileName(appFile(param("fileName")));
		dsc.setEncoding(param("encoding").length() == 0 ? null : param("encoding"));
		return getDataSet(getContext(getSqlParamList(), getMacroMap(), null), dsc, new XMLDataSetFactory());
	}

	/**
	 * 应用内的相对路径补全为完整路径
	 * 
	 * @throws IllegalArgumentException 文件不在应用目录下时
	 */
	static String appFile(String fileName) {
		try {
			// Both paths are canonicalised, so .. segments and symbolic links are resolved before
			// the comparison.
			File root = new File(PathUtils.getAppPhyPath()).getCanonicalFile();
			File f = new File(root, fileName).getCanonicalFile();
			// The added separator keeps a sibling such as /app2 from matching root /app, and an
			// empty name, which resolves to the root itself, is refused. Example: root /app with
			// name ../etc/x resolves to /etc/x and is rejected.
			if (fileName.length() == 0 || !f.getPath().startsWith(root.getPath() + File.separator)) {
				throw new IllegalArgumentException("数据文件不在应用目录下：" + fileName);
			}
			return f.getPath();
		} catch (IOException e) {
			// getCanonicalFile may throw IOException, and it is rethrown as
			// IllegalArgumentException.
			throw new IllegalArgumentException("数据文件有误：" + fileName, e);
		}
	}
}
