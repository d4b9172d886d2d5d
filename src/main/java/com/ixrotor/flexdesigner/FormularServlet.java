/*
 * Serves function descriptions for a formula editor. doGet decodes the Base64 formularType
 * parameter as UTF-8, maps the codes "1" to "13" onto category labels, and passes the label with
 * functions.xml and a config folder to one FormularUtil call. The folder is built from the
 * application's physical path and the conf_dictionary property. POST requests are handled the same
 * way because doPost delegates to doGet, and the result string is written unchanged to the
 * response.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.util.Base64;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

public class FormularServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * 按Base64编码的公式类型返回对应的函数信息。
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html;charset=UTF-8");
		String formularType = request.getParameter("formularType");
		// Decoding comes before any comparison, so clients must send the code Base64-encoded; for
		// example "MQ==" decodes to "1".
		formularType = new String(Base64.base64ToByteArray(formularType),
				"UTF-8");
		String fileName = "functions.xml";// 存放函数信息的文件名
		String realpath =
				PathUtils.getAppPhyPath() + File.separator
						+ ReadConfInfo.getPropery("conf_dictionary")
						+ File.separator + "flexdesigner/designer/config/";
		// "new" and "getVars" keep their value; any other input reaches the assert, which throws
		// only when assertions are enabled, otherwise the decoded text passes unchanged to
		// getFuncsStrByType.
		if ("1".equals(formularType)) {
			formularType = "数据集函数";
		} else if ("2".equals(formularType)) {
			formularType = "单元格函数";
		} else if ("3".equals(formularType)) {
			formularType = "时间日期函数";
		} else if ("4".equals(formularType)) {
			formularType = "数学函数";
		} else if ("5".equals(formularType)) {
			formularType = "字符串函数";
		} else if ("6".equals(formularType)) {
			formularType = "数据类型转换";
		} else if ("7".equals(formularType)) {
			formularType = "数据类型判断";
		} else if ("8".equals(formularType)) {
			formularType = "分页后运算函数";
		} else if ("9".equals(formularType)) {
			formularType = "统计图运算函数";
		} else if ("10".equals(formularType)) {
			formularType = "排序";
		} else if ("11".equals(formularType)) {
			formularType = "分类";
		} else if ("12".equals(formularType)) {
			formularType = "FastPivot";
		} else if ("13".equals(formularType)) {
			formularType = "FastPivot排序";
		} else if ("new".equals(formularType)) {
			formularType = "new";
		} else if ("getVars".equals(formularType)) {
			formularType = "getVars";
		} else
			assert (false) : "非法的公式类型！";
		String result = "";
		// Codes 11 and 12 are served by getFuncsStr; every other category label, including code
		// 13, uses getFuncsStrByType.
		if ("分类".equals(formularType) || "FastPivot".equals(formularType))
			result = FormularUtil.getFuncsStr(formularType, fileName, realpath);
		else if ("new".equals(formularType)) {
			// Only the "new" type reads this second parameter, whose JSON selects the functions to
			// return.
			String jsonParam = request.getParameter("jsonParam");
			result = FormularUtil.getFuncsStrByJSON(jsonParam, fileName,
					realpath);
		} else if ("getVars".equals(formularType)) {
			// The variable list does not depend on the function file or its folder.
			result = FormularUtil.getVarListString();
		} else
			result =
					FormularUtil.getFuncsStrByType(formularType, fileName,
							realpath);
		PrintWriter out = response.getWriter();
		out.write(result);
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param req the request send by the client to the server
	 * @param resp the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * Uses a fixed folder instead of the configured path, so its result depends on that folder
	 * existing on the local machine.
	 */
	private String getFuncsByJson(String jsonParam) throws JSONException {
		String result = "";
		String fileName = "functions.xml";// 存放函数信息的文件名
		String realpath = "D:/Program Files (x86)/GEEZNV5.0_0326/tomcat/webapps/reportmis_noqtp_branch/mis2/flexdesigner/designer/config/";
		result = FormularUtil.getFuncsStrByJSON(jsonParam, fileName, realpath);
		return result;
	}

	public static void main(String[] args) throws ServletException,
			IOException, JSONException {
		String result = "";
		// Sample shape of jsonParam: a type plus a detail list mapping each category label to
		// function names joined by "||", or "ALL" for the whole category.
		String jsonParam = "{\"type\": \"normal22\",\"detail\": [{\"字符串函数\": \"chn()||len()\"},{\"数学函数\": \"abs()||cos()\"},{\"时间日期函数\": \"ALL\"}]}";
		FormularServlet formular = new FormularServlet();
		result = formular.getFuncsByJson(jsonParam);
		System.out.println(result);
	}
}
