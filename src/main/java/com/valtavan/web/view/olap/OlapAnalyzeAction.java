/*
 * Handles a request about cross-analysis items. It finds the CubeModel stored in the session under
 * the olapId parameter and reads its dimension definition and the analyzes parameter. When the
 * model is missing or any step throws, it writes "error:" and the message; otherwise it writes
 * nothing to the response.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.olap.model.CubeModel;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OlapAnalyzeAction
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
		// Random tag that pairs this request's start and end log lines.
		int uId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + uId + "; " + " 操作:开始设置交叉分析的分析项;");
		try
		{
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			String olapId = request.getParameter("olapId");

			CubeModel cubeModel = (CubeModel) request.getSession()
					.getAttribute(olapId);
			// No session attribute under this id produces the localized timeout message, which the
			// catch below sends to the client.
			if (cubeModel == null)
			{
				throw new Exception(OlapMsg.getMessage(request, "timeout"));
			}
			//表头是维
			cubeModel.getConfig().getDimensionDefine();
			//表头是指标
			request.getParameter("analyzes");
		}catch(Throwable e){
		
			Logger.debug(e.getMessage(), e);
			if (out != null)
			{
				out.println("error:\n" + e.getMessage());
			}
		}finally
		{
			// The end line is logged whether or not the request failed; a failure while closing
			// the writer is swallowed.
			Logger.info("ID:" + uId + "; " + " 操作:结束设置交叉分析的分析项;");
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
