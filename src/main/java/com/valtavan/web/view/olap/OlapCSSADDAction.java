/*
 * Saves the style of one displayed cube cell as a named CSS style. It finds the session CubeModel
 * by olapId, takes the cell with id cid from the display cell set, builds a style from that cell's
 * properties and stores it in CSSManager under the name given by the css parameter. saveCSS then
 * persists it. Any failure is written back as "error:" plus the message; success writes nothing.
 */
package com.valtavan.web.view.olap;

import com.valtavan.cellset.CSSManager;
import com.valtavan.common.Logger;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: 页面添加样式Action
 * </p>
 */
public class OlapCSSADDAction
{

	/**
	 * service
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 *            
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
	{
		PrintWriter out = null;
		int uId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + uId + "; " + " 操作:开始设置风格;");
		try
		{
			// Must run before the first getParameter call, so parameter values such as the style
			// name are decoded as UTF-8.
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			String olapId = request.getParameter("olapId");
			CubeModel cubeModel = (CubeModel) request.getSession()
					.getAttribute(olapId);
			if (cubeModel == null)
			{
				throw new Exception(OlapMsg.getMessage(request, "timeout"));
			}

			// Any exception from the cell lookup or the style steps below is caught and reported
			// with its message.
			CubeCell cc = cubeModel.getDisplayCellSet().getCell(
					request.getParameter("cid"));
			// The style is stored in memory first; if this step throws, the saveCSS call is
			// skipped.
			CSSManager.getCSS().setCellStyle(request.getParameter("css"),
					cc.getCellProperty().createCellStyleFormCell());

			// 存入文件系统;
			CSSManager.saveCSS();

		}catch(Throwable e){
		
			Logger.debug(e.getMessage(), e);
			if (out != null)
			{
				out.println("error:\n" + e.getMessage());
			}
		}finally
		{
			// Logs the end in every case, then closes the writer and ignores any error from
			// closing it.
			Logger.info("ID:" + uId + "; " + " 操作:结束设置风格;");
			try
			{
				if (out != null)
				{
						out.close();
				}
			} catch (Exception ignore)
			{
			}

		}
	}

}
