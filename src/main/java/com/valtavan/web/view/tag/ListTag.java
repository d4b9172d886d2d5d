/*
 * Renders a data list page into JSP output. doStartTag picks a listId from the request parameter
 * or makes a new one. When a list file is set, it opens that file through ListSaveUtil. It then
 * reads the ListModel from a PageControl stored in the session under that id. With no model it
 * writes an error and skips the body. Otherwise it may redirect and then writes stylesheet and
 * script links, a script block with the page variables, layout divs, hidden dialogs and iframes.
 * release clears listFile after every call.
 */
package com.valtavan.web.view.tag;

import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.common.Logger;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.list.ListSaveUtil;
import com.valtavan.web.view.list.PageControl;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ListTag extends TagSupport{
	private static final long serialVersionUID = 1L;

	/**
	 * Path of the list to open; when null or empty no file is opened, and the page depends on a
	 * PageControl already in the session under the request's listId.
	 */
	private String listFile = null;

	private String listId;

	private String dsName;

	public int doStartTag() throws JspTagException {
		// A value from 0 to 999 that only pairs the start and end log lines; it is not unique.
		int seq = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:"+seq+";  操作:开始执行列表标签;");
		JspWriter out = null;
		try {
			HttpServletRequest request = (HttpServletRequest) super.pageContext.getRequest();
			HttpServletResponse response = (HttpServletResponse)super.pageContext.getResponse();
			request.setCharacterEncoding("GBK");
			HttpSession session = request.getSession();
			session.getServletContext();
			out = super.pageContext.getOut();
			// This local shadows the listId field, so the value passed to setListId is not read
			// here.
			String listId = request.getParameter("listId");
			try{
				if(listFile!=null && listFile.length()>0 ){
					// A new id is "list" followed by the current time in milliseconds.
					if(listId==null){
						// 生成listId号
						listId = "list"+new Date().getTime();
					}
					request.setAttribute("listId", listId);

					ListSaveUtil.open(request, listFile, dsName);// 打开列表被放到Session中
				}

				ListModel model = null;
				try{
					// If no PageControl is stored under listId, pc is null and getListModel
					// throws; the empty catch then leaves model null, which leads to the error
					// message below.
					PageControl pc = (PageControl)session.getAttribute(listId);
					model = pc.getListModel();
				}catch (Exception x){
				}

				if(model==null){
					out.write("无法获得列表！");
					return SKIP_BODY;
				}
			}catch(Exception e){
				e.printStackTrace();
				out.write("无法获得列表！");
				return SKIP_BODY;
			}

			// The redirect only happens on a request without the parameter, so later requests
			// carry the same id and find the same session PageControl; writing continues after it.
			if(request.getParameter("listId")==null){
				response.sendRedirect(request.getRequestURI() + "?listId="+listId+"");
			}

			String ctxPath = request.getContextPath();
			out.write("<style>");
			out.write("</style>");

			out.write("<link rel='stylesheet' href='"+ctxPath + "/dm/css/style.css' type='text/css'/>");
			out.write("<link rel='stylesheet' href='"+ctxPath + "/dm/jsroot/jquery/contextmenu/jquery.contextmenu.css' type='text/css'/>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/jquery.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/contextmenu/jquery.contextmenu.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/jquery.ui.all.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/jquery.layout.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/jquery.blockUI.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/grid.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/toolbar/easyui/easyloader.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/jquery-ui-timepicker-addon.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/list.js'></script>");
			out.write("<script type='text/javascript' src='"+ctxPath + "/dm/jsroot/jquery/toolbar/RQToolbar4List.js'></script>");
			// common.js and io.js are served by DMServlet's read-js action, with the file path
			// URL-encoded in the query.
			out.write("<script type=\"text/javascript\" src=\""+ctxPath+"/DMServlet?action="+DMServlet.ACTION_READJS+"&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fcommon.js\"></script>");
			out.write("<script type=\"text/javascript\" src=\""+ctxPath+"/DMServlet?action="+DMServlet.ACTION_READJS+"&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fio.js\"></script>");
			
			out.write("<script type='text/javascript'>");
			out.write("var childDivs = new Array();");
			// listId comes from the request, so it is escaped before going into the single-quoted
			// literal; contextPath is written unescaped.
			out.write("var listId = '"+escapeJs(listId)+"';");
			out.write("var contextPath = '"+ctxPath+"';");
			out.write("</script>");

			// Outer container with north and center panes marked by ui-layout classes; the toolbar
			// span and center div are written empty.
			out.write("<div id='list_div' style='width:100%;height:100%;'>");
				out.println("<div id=list_top_div class='ui-layout-north' style='overflow:hidden;'>");
					out.println("<span id=toolbarSpan class='ui-corner-all' style='padding:11px 4px;margin:10px; background-color:#C2D9F1;'>");
					out.println("</span>");
				out.println("</div>");
				out.write("<div id='list_center_div' style='width:100%;' class='ui-layout-center'>");
				out.write("</div>");
			out.write("</div>");

			// Hidden holder for the sort and filter expression dialogs, whose buttons call
			// submitSortExp or submitFilterExp, or close the jQuery UI dialog.
			out.write("<div style='display:none'>");
				out.write("<div id='sortExpDialog' title='排序表达式' style='font-size:12px'>");
				out.write("<div style='height:30px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
				out.write("<div style='margin:0 10px 10px 10px;'><input type='text' style='width:200px;' id='exp4Sort'>");
				out.write("</div>");
				out.write("</div>");
				out.write("<center>");
				out.write("<input type=button onclick='submitSortExp();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ctxPath+"/dm/images/but_back_2.png\");' value='确定'>&nbsp;&nbsp;");
				out.write("<input type=button onclick='$(\"#sortExpDialog\").dialog(\"close\")' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ctxPath+"/dm/images/but_back_2.png\");' value='关闭'>");
				out.write("</center>");
				out.write("</div>");
				out.write("<div id='filterExpDialog' title='过滤表达式' style='font-size:12px'>");
				out.write("<div style='height:30px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
				out.write("<div style='margin:0 10px 10px 10px;'><input type='text' style='width:200px;' id='exp4Filter' value=''>");
				out.write("</div>");
				out.write("</div>");
				out.write("<center>");
				out.write("<input type=button onclick='submitFilterExp();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ctxPath+"/dm/images/but_back_2.png\");' value='确定'>&nbsp;&nbsp;");
				out.write("<input type=button onclick='$(\"#filterExpDialog\").dialog(\"close\")' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ctxPath+"/dm/images/but_back_2.png\");' value='关闭'>");
				out.write("</center>");
				out.write("</div>");
			out.write("</div>");
			// Hidden named iframes, available as targets by name.
			out.write("<div style='display:none'><iframe name='excelFrame' id='excelFrame'></iframe></div>" );
			out.write("<div style='display:none'><iframe name='saveFrame' id='saveFrame'></iframe></div>" );
		} catch(Exception x){
			x.printStackTrace();
			try {
				out.println("执行列表标签失败！");
			} catch (IOException e) {
			}
		} finally{
			Logger.info("ID:"+seq+";  操作:结束执行列表标签;");
			// Runs on the early SKIP_BODY returns too, so a reused tag instance has listFile
			// cleared and needs it set again.
			this.release();
		}
		return EVAL_PAGE;
	}

	// 转义后放入单引号包围的脚本字符串中
	private static String escapeJs(String s) {
		if (s == null) return s;
		// Example: a'b<c becomes a\'b\x3cc. A null input is returned as null.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			// Hex escapes for < and > stop a value such as "</script>" from closing the
			// surrounding script block.
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getDsName() {
		return dsName;
	}

	public String getListFile() {
		return listFile;
	}

	public String getListId() {
		return listId;
	}

	/**
	 * getPajFile and setPajFile read and write the same listFile field as getListFile and
	 * setListFile.
	 */
	public String getPajFile() {
		return listFile;
	}

	/**
	 * Only listFile is reset; dsName and listId keep their values between uses.
	 */
	public void release() {
		listFile = null;
	}

	public void setDsName(String string) {
		dsName = string;
	}

	public void setListFile(String string) {
		listFile = string;
	}

	public void setListId(String string) {
		listId = string;
	}

	public void setPajFile(String listFile) {
		this.listFile = listFile;
	}
}
