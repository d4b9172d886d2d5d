/*
 * Resolves a report for a standalone deployment from the Base64 request parameter reportName,
 * which is taken as a file name under the report main directory. getReportDefine decodes the name
 * through getUniqueID, rejects names that resolve outside the main directory, and parses the file
 * it reads through the data reader.
 */
package com.ixrotor.appalone;

import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;

import java.io.File;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 独立应用（不带资源库）中按请求取报表：报表以其在报表主目录下的文件名为标识
 */
public class AloneUtils {

	/**
	 * 请求中的报表标识：参数paramName的值（Base64），没有时为空串
	 */
	public static String getUniqueID(HttpServletRequest request, String paramName) {
		return request.getParameter(paramName) == null ? "" : Base64Util.Base64Decode(paramName, request);
	}

	/**
	 * 读请求参数 reportName（Base64）所指的报表，报表文件须在报表主目录之下
	 * 
	 * @throws Exception 文件不在报表主目录下或不能读出时
	 */
	public static IReport getReportDefine(HttpServletRequest request) throws Exception {
		String name = getUniqueID(request, "reportName");
		File home = new File(Context.getMainDir());
		File file = new File(home, name);
		// Canonical paths resolve "." and ".." segments, and the added separator means the file
		// must lie strictly inside the home directory; an empty name is rejected as well.
		if (name.length() == 0 || !file.getCanonicalPath().startsWith(home.getCanonicalPath() + File.separator)) {
			throw new IllegalArgumentException("报表文件名有误：" + name);
		}
		IDataReader reader = IOManagerUtils.getReader();
		try (InputStream is = reader.getInputStream(Context.getMainDir() + "/" + name)) {
			if (is == null) {
				throw new Exception("报表文件不存在：" + name);
			}
			return ReportUtils.read(is);
		} finally {
			// Try-with-resources closes the stream before this finally block closes the reader.
			reader.close();
		}
	}
}
