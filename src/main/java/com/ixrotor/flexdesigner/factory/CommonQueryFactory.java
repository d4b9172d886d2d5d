/*
 * Loads the saved report that matches a common-query argument file name and wraps it in the
 * matching common-query builder. The name loses its _arg.json suffix, and a .raq single report is
 * used when one exists under filePath. Otherwise the .rpg report group with the same base name is
 * read. The stream, reader and writer are closed in the finally block on every path, including
 * after a successful return.
 */
package com.ixrotor.flexdesigner.factory;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.ReportGroup;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.flexdesigner.impl.ReportGroupToCommonQuery;
import com.ixrotor.flexdesigner.impl.ReportToCommonQuery;
import com.ixrotor.flexdesigner.interfaces.AbstractReportToCommmonQuery;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用查询配置文件工厂类
 *
 */
public class CommonQueryFactory {

	/**
	 * 获得通用查询配置文件对象
	 * @param fileName
	 * @param filePath
	 * @param request
	 * @return
	 */
	public static AbstractReportToCommmonQuery createReportCommonQueryObj(String fileName, String filePath,HttpServletRequest request) {
		IDataReader idr = null;
		IDataWriter idw = null;
		InputStream is=null;
		ReportDefine rd = null;
		ReportGroup reportGroup = null;
		// Example: sales_arg.json becomes sales. A name without the suffix makes lastIndexOf
		// return -1, so substring throws here, before the try block starts.
		fileName = fileName.substring(0, fileName.lastIndexOf("_arg.json"));
		try {
			idr = IOManagerUtils.getReader();
			idw = IOManagerUtils.getWriter();
			if (idw.fileExists(filePath + File.separator + fileName + ".raq")) {
				is = idr.getInputStream(filePath + File.separator + fileName + ".raq");
				rd = (ReportDefine) ReportUtils.read(is);
				return new ReportToCommonQuery(rd,request);
			} else {
				is = idr.getInputStream(filePath + File.separator + fileName + ".rpg");
				reportGroup = ReportUtils.readReportGroup(is);
				return new ReportGroupToCommonQuery(reportGroup,request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(idr!=null){
				idr.close();
			}
			if(idw!=null){
				idw.close();
			}
		}
		// Reached only when opening or parsing failed and the exception was logged, so callers get
		// null.
		return null;
	}
	
}
