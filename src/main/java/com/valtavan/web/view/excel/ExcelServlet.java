/*
 * Writes the display table of the session model named by olapId, or by pajId when olapId is
 * absent, as an .xls download, and picks the Excel writer by model type.
 */
package com.valtavan.web.view.excel;

import com.valtavan.excel.ExcelReport;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.ExcelOLAP;
import com.valtavan.olap.model.GroupModel;

import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出Excel：参数olapId时导出交叉分析的表格，pajId时导出数据透视的表格，
 * fileName为下载的文件名（不含扩展名）
 */
public class ExcelServlet {

	public void service(HttpServletRequest request, HttpServletResponse response, ServletContext application)
			throws Exception {
		String olapId = request.getParameter("olapId");
		Object model = request.getSession().getAttribute(olapId != null ? olapId : request.getParameter("pajId"));
		if (model == null) {
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write("操作超时，请重新打开！");
			return;
		}
		String name = request.getParameter("fileName");
		// A missing or blank fileName becomes olap or group; the name is URL-encoded, so a b is
		// sent as a+b.xls.
		if (name == null || name.trim().length() == 0) name = olapId != null ? "olap" : "group";
		response.setContentType("application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(name, "UTF-8") + ".xls");
		OutputStream os = response.getOutputStream();
		if (model instanceof CubeModel) {
			CubeModel cm = (CubeModel) model;
			// The cube model stays locked while its cell set is written, so other code
			// synchronizing on the same model waits until the export ends.
			synchronized (cm) {
				new ExcelOLAP(cm.getDisplayCellSet()).saveTo(os);
			}
		} else {
			new ExcelReport(((GroupModel) model).getDisplayCellSet()).saveTo(os);
		}
		os.flush();
	}
}
