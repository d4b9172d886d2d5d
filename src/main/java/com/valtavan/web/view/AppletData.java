/*
 * Looks up a table model in the session under the olapId parameter, or pajId when olapId is
 * absent, and writes its display cell set to the response as one Java-serialized object; an
 * unknown id gets a 404.
 */
package com.valtavan.web.view;

import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.GroupModel;

import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印小程序取数：按参数olapId（交叉分析）或pajId（数据透视）输出会话中模型的显示表格（对象流）
 */
public class AppletData {

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Object model = request.getSession().getAttribute(
				request.getParameter("olapId") != null ? request.getParameter("olapId") : request.getParameter("pajId"));
		if (model == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/octet-stream");
		ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
		// Any session object that is not a CubeModel is taken to be a GroupModel.
		if (model instanceof CubeModel) {
			oos.writeObject(((CubeModel) model).getDisplayCellSet());
		} else {
			oos.writeObject(((GroupModel) model).getDisplayCellSet());
		}
		oos.close();
	}
}
