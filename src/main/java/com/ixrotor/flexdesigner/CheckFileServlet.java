/*
 * Serves three file operations picked by the numeric "action" parameter on Base64-decoded names.
 * Action 1 writes "true" or "false" for whether fileName exists. Action 2 writes the common query
 * built from the matching _arg.json file. Action 3 saves the posted config as that _arg.json file,
 * but only inside the argument file directory. POST is handled as GET.
 */
package com.ixrotor.flexdesigner;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckFileServlet extends HttpServlet{
	@Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("text/html;charset=UTF-8");
		req.setCharacterEncoding("UTF-8");
		String action = req.getParameter("action");
		
		String fileName = req.getParameter("fileName");
		fileName = Base64Util.Base64Decode(fileName);
		String filePath = Base64Util.Base64Decode("filePath", req);
		// Drops one trailing slash, so "/reports/" becomes "/reports".
		filePath = filePath.endsWith("/")?filePath.substring(0, filePath.length()-1):filePath;
		// Not caught here: a missing or non-numeric action throws, and numbers other than 1 to 3
		// do nothing.
		int act = Integer.parseInt(action);
		switch(act){
			case 1:
				File file = new File(fileName);
				String back = "false";
				if(file.exists()){
					back = "true";
				}
				PrintWriter pw = resp.getWriter();
				pw.write(back);
				break;
			case 2:
				// replace removes every ".raq" occurrence, so "a.raq" becomes "a_arg.json".
				String jsonFileName = fileName.replace(".raq", "") + "_arg.json";
				String rlt = "";
				try {
					try {
						rlt = DesignerToCommonQuery.getCommonQuery(jsonFileName, filePath, req);
					} catch (Exception e) {
						e.printStackTrace();
						throw new ServletException(e);
					}
				} finally {
					
				}
				PrintWriter pw2 = resp.getWriter();
				pw2.write(rlt);
				break;
			case 3:
				//创建文件
				fileName = fileName.substring(0, fileName.lastIndexOf(".raq")) + "_arg.json";
				String configs = req.getParameter("config");
				configs = Base64Util.Base64Decode(configs);
				// The replacement text is a backslash plus a quote, so each single quote becomes
				// an escaped double quote. For example, {'a':1} is written as {\"a\":1}.
				configs = configs.replaceAll("'", "\\\\\"");
				
				FileOutputStream os = null;
				try {
					try {
						// 只允许写在报表目录下
						if (!new File(fileName).getCanonicalPath().startsWith(new File(PathUtils.getGezRealPath(req,
								NGRPathUtils.getFreedomOrComplexRaqArgFilePath())).getCanonicalPath() + File.separator)) {
							throw new IOException("非法文件名！");
						}
						os = new FileOutputStream(fileName);
						os.write(configs.getBytes("UTF-8"));
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}
				} finally {
					try {
						if(os!=null){
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
		}
    }

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
	        throws ServletException, IOException {
		this.doGet(req, resp);
	}
}
