/*
 * Renders a pivot-table designer page for a JSP from a GroupModel kept in the HTTP session.
 * doStartTag reads the session key from the pajId request parameter. When the pajFile attribute is
 * set and no key was passed, it builds a time-based key and loads the file through GroupSaveUtil.
 * It then reads the shown, row-group, column-group, statistic and compute columns from the model's
 * GroupModelConfig and writes style sheets, script includes, JavaScript globals, hidden dialogs
 * and the drag-and-drop field panels. The setters receive tag attributes before doStartTag runs,
 * and doStartTag calls release just before it returns.
 */
package com.valtavan.web.view.tag;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.CSS;
import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.CellStyleUtils;
import com.valtavan.common.Logger;
import com.valtavan.dm.Where;
import com.valtavan.dm.WhereRow;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.ExpPair;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.EditStyleHtml;
import com.valtavan.web.view.group.GroupSaveUtil;

import java.io.File;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 说明：数据透视标签
 * 		用于展现JSP页面中，对应的参数是GroupModel中的GroupModelConfig对象，
 * 		需要在标签中完成GroupModelConfig的初始化工作
 */
public class GroupTag extends TagSupport {

	private void clear(){

	}

	/**
	 * Returns def only when value is null; an empty string is returned unchanged.
	 */
	private String valueOrDefault(String value,String def){
		if (value==null)
			return def;
		else
			return value;
	}

	private static String escapeJsString(String value){
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if (c=='\\' || c=='\'' || c=='"' || c=='<' || c=='>' || c=='&' || c<0x20 || c=='\u2028' || c=='\u2029')
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 用于初始化数据透视的paj文件
	 */
	private String pajFile = null;
	/**
	 * 初始化后的数据透视ID
	 */
	private String pajId;
	/**
	 * 图表类型，"flash" 表示使用Flash图表
	 */
	private String chartType;
	/**
	 * 图表参数
	 */
	private String chartParams;

	public int doStartTag() throws JspTagException {
		// Math.random()*1000 lies in [0,1000), and intValue truncates it to 0..999. The number
		// only pairs this call's start and end log lines, and two calls can draw the same value.
		int tagID = new Double(Math.random() * 1000).intValue();
		Logger.info(new StringBuffer("ID:").append(tagID).append(";  操作:开始执行数据透视标签;").toString());
		JspWriter out = null;
		// The labeled block lets the lookup failures below write their message and then break
		// done. That skips all rendering but still reaches the end log line and release.
		done:
		try {
		// The inner catch writes a failure message for any Exception. The outer catch takes any
		// Throwable, including one raised while writing that message, and only prints it, so
		// nothing thrown while rendering leaves doStartTag.
		try { //实现数据透视
			HttpServletRequest request = (HttpServletRequest)super.pageContext.getRequest();
			HttpServletResponse response = (HttpServletResponse)super.pageContext.getResponse();
			// Setting the request encoding only affects parameter decoding if it happens before
			// the first parameter is read, so it must stay ahead of getParameter.
			request.setCharacterEncoding("GBK");
			HttpSession session = request.getSession();
			ServletContext application = session.getServletContext();
			out = super.pageContext.getOut();
			String URLPrefix = DMServlet.getUrlPrefix(request);
			GroupModelConfig config = null;
			com.valtavan.olap.model.GroupModel groupTable = null;
			//从请求参数读取数据透视标识
			String pajId = request.getParameter("pajId");
			//标识的解析
			//判断是否是初次使用数据透视（相对于pajId而言）
			try{
				//指定了paj文件且未传入pajId时，生成pajId并读取PAJ文件
				if (pajFile !=null && pajFile.length()>0){
					// A key is created only when pajFile is set and the request carries no pajId;
					// a passed key reuses the model already in the session. The new key is "paj"
					// followed by the current millisecond count, and it is stored as a request
					// attribute before GroupSaveUtil.open receives the request.
					if (pajId==null){
						pajId = new StringBuffer("paj").append(new Date().getTime()).toString();
						request.setAttribute("pajId", pajId);
						// getRealPath resolves pajFile against the web application's root
						// directory.
						GroupSaveUtil.open(request, new File(application.getRealPath(pajFile)));
					}
				}
				//取数据透视对象(From Session)
				try{
					// A missing attribute leaves groupTable null and a wrong type throws
					// ClassCastException; the empty catch swallows both. The config==null test
					// below then turns every such case into the same message.
					groupTable = (com.valtavan.olap.model.GroupModel) session.getAttribute(pajId);
					config = groupTable.getGroupModelConfig();
				}catch(Exception e){
				}
				if(config==null){
					out.write("无法获得数据透视！");
					break done;
				}
			}catch(Exception e){
				e.printStackTrace();
				out.write("无法获得数据透视！");
				break done;
			}
			groupTable.setGroupModelConfig(config);
			// The Flash flag is on only when chartType equals "flash", ignoring case; null or any
			// other value turns it off. chartParams is stored as given, null included.
			config.setWebFlashChart("flash".equalsIgnoreCase(chartType));
			config.setChartParams(chartParams);
			// Redirects a first visit to the same URI with the key appended, so later requests
			// address the same session model. getRequestURI carries no query string, so the new
			// URL holds only pajId.
			if (request.getParameter("pajId")==null){
				response.sendRedirect(new StringBuffer(String.valueOf(request.getRequestURI())).append("?pajId=").append(pajId).toString());
			}

			// paj设计中JSP页面所需的必要参数获取
			String[] allNames = config.getOrderedColumns();			//显示哪些数据
			String[] rowNames = config.getHorizontalGroupCols();	//行分组字段
			String[] colNames = config.getVerticalGroupCols();		//列分组字段
			String[] calcFuncs = config.getCalcFunctions();			//计算模式，几个计算列，计算列就用什么计算模式
			String[] calcColNames = config.getCalcColumns();		//计算列列名
			ExpPair export_pair = config.getComputeColumns();	//计算字段
			// title and exp stay empty when there are no compute columns, so the export_pairs loop
			// adds nothing.
			String[] title = new String[0];
			String[] exp = new String[0];
			if (export_pair !=null){
				title = config.getComputeColumns().listTitles();
				exp = config.getComputeColumns().listExps();
			}
			// Without an explicit column order, every field of the series' data structure is
			// shown.
			if (allNames==null){
				allNames = config.getSeries().dataStruct().getAllFieldNames();//显示哪一些数据
			}
			// Null arrays are replaced by empty ones so the loops below need no null checks.
			if (rowNames==null){
				rowNames = new String[0];
			}
			if (calcFuncs==null){
				calcFuncs = new String[0];
			}
			if (calcColNames==null){
				calcColNames = new String[0];
			}
			if (colNames==null){
				colNames = new String[0];
			}

			// 统计列的相关子项存储
			//统计字段
			String[][] calc_rels = new String[allNames.length][];

			//统计列的统计方式
			String[] FuncNames = new String[calcFuncs.length];
			// Maps each calc function code to a display label. The five built-in codes get fixed
			// labels, and other codes are looked up in AnalyzeType.CALC_FUNCS, whose index selects
			// the label in CALC_NAMES. A code found in neither place leaves its entry null.
			for (int i=0;i<calcFuncs.length;i++) {
				if ("SUM".equals(calcFuncs[i])) {FuncNames[i]="求和";continue;}
				if ("CNT".equals(calcFuncs[i])) {FuncNames[i]="计数";continue;}
				if ("MAX".equals(calcFuncs[i])) {FuncNames[i]="最大";continue;}
				if ("MIN".equals(calcFuncs[i])) {FuncNames[i]="最小";continue;}
				if ("SQUARE".equals(calcFuncs[i])) {FuncNames[i]="平方和";continue;}
				for (int j = 0; j < AnalyzeType.CALC_FUNCS.length; j++) {
					if (AnalyzeType.CALC_FUNCS[j].equals(calcFuncs[i])) {
						FuncNames[i] = AnalyzeType.CALC_NAMES[j];
						break ;
					}
				}
			}
			// For each shown field, collects the label of every statistic whose column list names
			// that field. calcColNames is indexed by the calcFuncs index, so the two arrays are
			// parallel and calcColNames must be at least as long. Example: a field listed under
			// SUM and MAX gives rel "SUMlabel,MAXlabel,", which is split into two labels.
			for (int i=0;i<allNames.length;i++) {
				String rel = "";
				for (int j=0;j<calcFuncs.length;j++) {
					String key = ","+ calcColNames[j] + ",";
					// Wrapping both the list and the name in commas and double quotes makes the
					// match exact. For calcColNames[j] = "qty","amt", the key ,"qty","amt",
					// contains ,"amt", but a field named am is not found.
					if (key.indexOf(",\"" + allNames[i] + "\",")!=-1)
						rel += FuncNames[j] + ",";
				}
				// The trailing comma is dropped before split, so no empty label is produced.
				if (rel.length()>0)
					calc_rels[i] = rel.substring(0,rel.length()-1).split(",");
				else
					calc_rels[i] = new String[0];
			}
			// Encodes compute columns as title_,_exp segments, each followed by _;_, after a
			// leading _;_. Example: title t with expression x*2 gives "_;_t_,_x*2_;_". The string
			// is passed to initComputeField at the end of the page.
			String export_pairs = "_;_";
			for (int i=0;i<title.length;i++) {
				export_pairs += title[i] + "_,_" + exp[i] + "_;_";
			}
			// Lists the shown fields that are not compute column titles, separated by _,_. The
			// search key _;_name_,_ only matches at a title position. Example: fields a and b with
			// compute title b give "_,_a_,_".
			String fields_names = "_,_";
			for (int i=0;i<allNames.length;i++) {
				String key = "_;_"+ allNames[i]+"_,_";
				if (export_pairs.indexOf(key)==-1){
					fields_names +=   allNames[i] + "_,_";
				}
			}
			//CSS类型的显示
			String cssOptions="";
			//获取css配置
			CSS css=CSSManager.getCSS();
			// Builds one option per configured cell style, colored with the style's foreground and
			// background at index 0. It stays empty when there is no CSS configuration, and the
			// option order follows the map's key order.
			if(css!=null && css.getMap()!=null){
				// 遍历所有css样式
				for(Object o:css.getMap().keySet()){
					String key=o.toString();
					//获取css样式
					CellStyle cellStyle=(CellStyle)css.getMap().get(key);
					//用头行字体颜色、背景颜色构造option
					cssOptions+="<option value='"+key+"' style='color:"+CellStyleUtils.getHexValue(cellStyle.getForeColor(0))
							+";background-color:"+CellStyleUtils.getHexValue(cellStyle.getBackColor(0))+";'>"+key+"</option>";
				}
			}
			//构造图片路径prefix
			String imgPrefixPath = new StringBuffer(String.valueOf(URLPrefix)).append(DMServlet.dmdir)
					.append("/images").toString();

			//样式声明
			out.write("<style>");
			// These classes style the field boxes and statistic labels written in the west pane
			// below.
			out.write(".fields{padding:2px;height:20px;border:1px solid #CCC;margin:3px;}\n");
			out.write(".fields .fieldName{height:18px;padding:3px;font-size:12px}\n");
			out.write(".fields .stats{height:18px;padding:3px;font-size:12px}\n");
			out.write(".fieldStat{width:25px;float:left;cursor:move;margin:0 5px 0 0;}\n");
			out.write("</style>");

			// 引入css样式
			out.write("<link rel='stylesheet' href='" + request.getContextPath() + "/dm/css/style.css' type='text/css'/>");
			out.write("<link rel='stylesheet' href='" + request.getContextPath() + "/dm/olap/olap.css' type='text/css'/>");
			out.write("<link rel='stylesheet' href='" + request.getContextPath() + "/dm/jsroot/jquery/grid/ingrid.css' type='text/css' media='screen' />");
			out.println("<link rel='stylesheet' href='" + request.getContextPath() + "/dm/jsroot/jquery/contextmenu/jquery.contextmenu.css' type='text/css'/>");
			// 引入js
			out.write("<script type='text/javascript' src='" + request.getContextPath() +"/dm/jsroot/jquery/jquery.js'></script>");
			// Each plugin include follows jquery.js because browsers run these scripts in document
			// order and the plugins need jQuery loaded first.
			out.println("<script type='text/javascript' src='" + request.getContextPath() + "/dm/jsroot/jquery/contextmenu/jquery.contextmenu.js'></script>");
			out.write("<script type='text/javascript' src='" + request.getContextPath() +"/dm/jsroot/jquery/jquery.ui.all.js'></script>");
			out.write("<script type='text/javascript' src='" + request.getContextPath() +"/dm/jsroot/jquery/jquery.layout.js'></script>");
			out.write("<script type='text/javascript' src='" + request.getContextPath() +"/dm/jsroot/jquery/grid/jquery.ingrid-0.9.2.js'></script>");
			out.write("<script type='text/javascript' src='" + request.getContextPath() +"/dm/jsroot/jquery/jquery.blockUI.js'></script>");
			// group.js, common.js and io.js are served through DMServlet's read-JS action, with
			// the resource path URL-encoded in the file parameter.
			out.write("<script type='text/javascript' src='" + request.getContextPath() + "/DMServlet?action="
					+ DMServlet.ACTION_READJS + "&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fgroup%2Fgroup.js'></script>");
			out.println("<script type=\"text/javascript\" src=\"" + request.getContextPath()
					+ "/DMServlet?action=" + DMServlet.ACTION_READJS + "&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fcommon.js\"></script>");
			out.println("<script type=\"text/javascript\" src=\"" + request.getContextPath()
					+ "/DMServlet?action=" + DMServlet.ACTION_READJS + "&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fio.js\"></script>");

			out.write("<script type='text/javascript'>");
			// childDivs holds the shown fields followed by the row-group fields, so a row field's
			// index is offset by allNames.length. With three shown fields, the first row field is
			// index 3. Column-group fields are not listed.
			out.write("var childDivs = new Array();");
			for (int i=0;i<allNames.length;i++)
				out.write("childDivs[" + i + "] = '"+allNames[i]+"';");
			for (int i=0;i<rowNames.length;i++)
				out.write("childDivs[" + (i+allNames.length) + "] = '"+rowNames[i]+"';");
			//设置contextPath
			out.write("var contextPath = '" + request.getContextPath() + "';");
			// The try/catch keeps the page free of script errors when the top window defines no
			// canSave.
			out.write("try{top.canSave(1);}catch(e){};");
			out.write("var existFields="+"'"+fields_names+"'"+";");
			// pajId is escaped because it can come straight from the request parameter.
			out.write("var pajId=" + "'" + escapeJsString(pajId) + "'" + ";");
			// cssOptions is placed in a double-quoted literal because its markup quotes every
			// attribute with single quotes.
			out.println("	var cssOptions=\""+cssOptions+"\";");
			out.write("</script>");

			// 隐藏的弹出框，包括计算字段，过滤条件，样式设置
			out.write("<div style='display:none;'>");

			//************其它设置UI****************
			//计算字段对话框
			out.write("<div class='flora' id='computeFieldDialog' title='设置计算字段' style='font-size:12px'>");
			out.write("<div style='height:140px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
			// Only the header row of the compute field table is written here.
			out.write("<table id='computeFieldTable' style='border-collapse:collapse;width:100%' border='1px solid' cellspacing='0' cellpadding='0'>");
			out.write("<tr height='25px'><th width='100px'>字段名</th><th>表达式</th><th width='33px'>操作</th></tr>");
			out.write("</table>");
			out.write("</div>");
			out.write("<center>");
			out.write("<button onclick='addComputeField();' style='font-size:12px'>增加字段</button>&nbsp;&nbsp;");
			out.write("<button onclick='submitComputeField();' style='font-size:12px'>确定</button>&nbsp;&nbsp;");
			out.write("<button onclick='$(\"#computeFieldDialog\").dialog(\"close\")' style='font-size:12px'>取消</button>");
			out.write("</center>");
			out.write("</div>");

			//计算字段编辑对话框
			out.write("<div id='computeColDialog' title='计算字段' style='font-size:12px'>");
			out.write("<div style='height:70px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
			out.write("<div style='margin:10px;'>字段名：<input type='text' id='colName4Compute'></div>");
			out.write("<div style='margin:0 10px 10px 10px;'>表达式：<input type='text' id='colExp4Compute'></div>");
			out.write("</div>");
			out.write("<center>");
			out.write("<input type=button onclick='submitComputeCol();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\"" + imgPrefixPath + "/but_back_2.png\");' value='保存'>&nbsp;&nbsp;");
			out.write("<input type=button onclick='$(\"#computeColDialog\").dialog(\"close\")' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\"" + imgPrefixPath + "/but_back_2.png\");' value='取消'>");
			out.write("</center>");
			out.write("</div>");
			//过滤字段对话框

			out.write("<style>.tr_header{text-align:center; font-weight: bold; height:21px;}</style>");
			out.write("<div class='flora' id='filterDialog' title='设置过滤条件' style='font-size:12px'>");
			out.write("<div style='height:220px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
			String userAgent = request.getHeader("USER-AGENT");
			out.write("<script type=\"text/javascript\" src=\"" + request.getContextPath() +
					"/DMServlet?action=" + DMServlet.ACTION_READJS + "&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fcalendar" + (userAgent != null && userAgent.toUpperCase().indexOf("MSIE")>=0?"":"4ns") + ".js\"></script>\n");
			out.write("<script type=\"text/javascript\" src=\"" + request.getContextPath() +
					"/DMServlet?action=" + DMServlet.ACTION_READJS + "&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fwhere.js\"></script>\n");
			out.write("<a href='javascript:void(0);' id='switchBut' onclick='comQuery.switchMode(true);'>取消高级设置</a>&nbsp;&nbsp;&nbsp;&nbsp;");
			out.write("<table cellspacing='1px' cellpadding='1px' border='0' width='700px' style='margin-top:5px;font-size:12px;' id='conditionTable'>");
			out.write("<tr class='tr_header header_bg1'><td style='width:50px'>左括号</td><td style='width:120px'>条件名称</td><td style='width:130px'>比较符</td><td style='width:180px'>条件值</td><td style='width:50px'>右括号</td><td style='width:70px'>逻辑符</td><td style='width:100px'>操作</td></tr>");
			out.write("</table>");
			out.write("<div class='header_bg1' id='buttomBar' style='width:700px;font-size: 4px;margin-bottom:5px' height='5px'>&nbsp;</div>");
			out.write("<script>");
			// comQuery.fields uses the same order and offsets as childDivs. Every field has type
			// -1 and a view style looked up per field in the session through EditStyleHtml.
			for (int i=0;i<allNames.length; i++) {
				out.write("field = {name:'"+allNames[i]+"',value:'"+allNames[i]+"',type:-"+1+",viewStyle:'" +EditStyleHtml.getViewStyle(session,allNames[i])+"'};");
				out.write("comQuery.fields["+i+"] = field;");
			}
			for (int i=0;i<rowNames.length;i++) {
				out.write("field = {name:'"+rowNames[i]+"',value:'"+rowNames[i]+"',type:-"+1+",viewStyle:'" +EditStyleHtml.getViewStyle(session,rowNames[i])+"'};");
				out.write("comQuery.fields["+(allNames.length+i)+"] = field;");
			}
			Where where = null;
			Object o = config.getFilterExp();
			// Saved filter rows are restored only when the filter expression is a Where; any other
			// object is ignored, and instanceof already rejects null.
			if (o != null && o instanceof Where){
				where = (Where)o;
			}
			if (where != null) {
				for (int i=0;i<where.getConfig().getRowCount();i++) {
					WhereRow rowTmp = where.getConfig().getRow(i);
					// Null brackets become empty strings and both condition values are escaped;
					// the field name, operator and logic sign are written as they are.
					out.write("condition={left:'"+(rowTmp.getLeftBracket()==null?"":rowTmp.getLeftBracket())+"',fieldValue:'"+rowTmp.getFieldName()+"',operator:'"+rowTmp.getCalSign()+"',value_1:'"+escapeJsString(rowTmp.getValue1())+"',value_2:'"+escapeJsString(rowTmp.getValue2())+"',right:'"+(rowTmp.getRightBracket()==null?"":rowTmp.getRightBracket())+"',logic:'"+rowTmp.getLogicSign()+"',type:"+rowTmp.getType()+"};");
					out.write("comQuery.conditions["+i+"] = condition;");
				}
			}
			// comQuery.init is called only after fields and conditions are assigned.
			out.write("comQuery.calIcon='dm/images/cq_cal.png';");
			out.write("comQuery.fieldColWidth = 120;");
			out.write("comQuery.init();");
			out.write("_createIxbetoCalendar();");
			out.write("</script>");
			out.write("</div>");
			out.write("<center>");
			out.write("<input type='button' onclick='submitFilter();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ imgPrefixPath + "/but_back_2.png\");' value='确定'>&nbsp;&nbsp;");
			out.write("<input type=button onclick='$(\"#filterDialog\").dialog(\"close\")' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\"" + imgPrefixPath + "/but_back_2.png\");' value='取消'>");
			out.write("</center>");
			out.write("</div>");

			//样式设置窗口
			out.write("<div id='styleDialog' title='设置风格' style='font-size:12px;padding:0px;margin:0px;overflow:hidden;'>");
			// The style dialog body is whatever HTML CellStyleDialog.read returns for this
			// application and request.
			out.write(CellStyleDialog.read(application, request));
			out.write("</div>");

			out.write("</div>");	// 隐藏的弹出框

			// table div
			out.println("<div id=_groupAllDiv style=\"font-size:12px;\">");
			// The west layout pane holds three drop areas: statField_0 for statistics, statField_1
			// for row groups and statField_2 for column groups.
			out.write("<div class='ui-layout-west' style='font-size:12px;dispaly:block;'>");

			//统计字段
			out.write("<div style='width:100%;height:25px;' class='header_bg1'><span style='height:18px;padding:7px 0 0 7px;' class='font_color1'>统计字段</span></div>");
			out.write("<div style='margin:3px;padding:3px 1px 3px 1px' class='header_bg2'>");
			out.write(new StringBuffer("<div style='margin:0 0 0 3px;float:left;'><img src='")
					.append(request.getContextPath())
					.append("/dm/images/move_cursor.gif'></div>").toString());
			out.write("<div style='height:18px;margin:5px 0 0 30px;padding: 1px 0 0 0;'>");
			out.write("<div class='fieldStat'>求和</div>");
			out.write("<div class='fieldStat'>最大</div>");
			out.write("<div class='fieldStat'>最小</div>");
			out.write("<div class='fieldStat' style='width:40px;'>平方和</div>");
			out.write("<div class='fieldStat'>计数</div>");
			// The header shows the five fixed labels, then one label per AnalyzeType.CALC_NAMES
			// entry. The standard deviation label is widened to 40px, like the sum-of-squares
			// label.
			for (int i=0;i<AnalyzeType.CALC_NAMES.length;i++) {
				out.write("<div class='fieldStat'" + (AnalyzeType.CALC_NAMES[i].equals("标准差")?" style='width:40px;'":"") + ">"+AnalyzeType.CALC_NAMES[i]+"</div>");
			}
			out.write("<div style='float:right;margin:0 16px 5px 0;'><img onmouseover='this.style.cursor=\"hand\";' onclick='addComputeCol();' src='"+imgPrefixPath+"/add.gif'/></div>");
			out.write("</div>");
			out.write("<div id='statField_0' style='border:0px solid #FF0000;margin:5px;padding:5px;min-height:30px;' class='header_bg3'>");

			//**********字段，分组字段等配置
			Section sub_con = new Section(config.getHideColumns());
			Section computeCols = new Section();
			if (config.getComputeColumns() != null) {
				computeCols = new Section(config.getComputeColumns().listTitles());
			}
			// Each shown field gets a box with a checkbox, its name, one link per statistic label
			// from calc_rels, and edit/delete icons when it is a compute column.
			for (int i=0;i<allNames.length;i++) {
				out.write("<div class='fields row_bg1' id='"+allNames[i]+"'><span><input" + (sub_con.containsSection(allNames[i])?"":" checked") + " onclick=\"refreshGroupTable(getFieldsInfo());\" type='checkbox'></span><span>"+allNames[i]+"</span>&nbsp;&nbsp;&nbsp;<span>");
				for (int j=0;j<calc_rels[i].length;j++) {
					// Clicking a statistic link removes it from the page and redraws the table
					// from getFieldsInfo.
					out.write("<a style='margin:0 0 0 5px' onclick='this.parentNode.removeChild(this);refreshGroupTable(getFieldsInfo());' href='javascript:void(0);'>"+calc_rels[i][j]+"</a>");
				}
				out.write("</span>");
				if (computeCols.containsSection(allNames[i]))
					out.write("<div style='float:right'><img onmouseover='this.style.cursor=\"hand\";' onclick='editComputeCol(\""+allNames[i]+"\");' src='"+imgPrefixPath+"/edit.gif'/><img onmouseover='this.style.cursor=\"hand\";' onclick='removeComputeCol(\""+allNames[i]+"\");' src='"+imgPrefixPath+"/delete.gif'/></div>");
				out.write("</div>");
			}
			out.write("</div>");	// id='statField_0'
			out.write("</div>");

			//行分组字段
			out.write("<div style='width:100%;height:25px;' class='header_bg1'><span class='font_color1' style='height:18px;padding:7px 0 0 7px;'>行分组字段</span></div>");
			out.write("<div class='header_bg3' id='statField_1' style='border:0px solid #FF0000;margin:5px;padding:5px;min-height:30px;background-color:#DFEBF6;'>");
			for (int i=0;i<rowNames.length;i++) {
				// Row-group boxes reuse the field box markup but hide the checkbox with
				// visibility, which keeps its space. They carry no statistic labels.
				out.write(new StringBuffer("<div class='fields row_bg1' id='").append(rowNames[i])
						.append("'>")
						.append("<span style='visibility:hidden'>")
						.append("<input onclick=\"refreshGroupTable(getFieldsInfo());\" type='checkbox'>")
						.append("</span>")
						.append("<span>").append(rowNames[i]).append("</span>&nbsp;&nbsp;&nbsp;").append("<span>").toString());
				out.write("</span>");
				if (computeCols.containsSection(rowNames[i]))
					out.write("<div style='float:right'><img onmouseover='this.style.cursor=\"hand\";' onclick='editComputeCol(\""+rowNames[i]+"\");' src='"+imgPrefixPath+"/edit.gif'/><img onmouseover='this.style.cursor=\"hand\";' onclick='removeComputeCol(\""+rowNames[i]+"\");' src='"+imgPrefixPath+"/delete.gif'/></div>");
				out.write("</div>");
			}
			out.write("</div>");	// 行分组字段
			// 分割线设置
			out.write("<div style='font-size:2px;background-color:#B4D1F7;'>&nbsp;</div>");
			//列分组字段
			out.write("<div style='width:100%;height:25px;' class='header_bg1'><span class='font_color1' style='height:18px;padding:7px 0 0 7px;'>列分组字段</span></div>");
			out.write("<div class='header_bg3' id='statField_2' style='border:0px solid #FF0000;margin:5px;padding:5px;min-height:30px;background-color:#DFEBF6;'>");
			for (int i=0;i<colNames.length;i++) {
				// Column-group boxes follow the same pattern as row-group boxes.
				out.write(new StringBuffer("<div class='fields row_bg1' id='").append(colNames[i])
						.append("'>")
						.append("<span style='visibility:hidden'>")
						.append("<input onclick='refreshGroupTable(getFieldsInfo());' type='checkbox'></span>")
						.append("<span>").append(colNames[i]).append("</span>&nbsp;&nbsp;&nbsp;").append("<span>").toString());
				out.write("</span>");
				if (computeCols.containsSection(colNames[i]))
					out.write("<div style='float:right'><img onmouseover='this.style.cursor=\"hand\";' onclick='editComputeCol(\""+colNames[i]+"\");' src='"+imgPrefixPath+"/edit.gif'/><img onmouseover='this.style.cursor=\"hand\";' onclick='removeComputeCol(\""+colNames[i]+"\");' src='"+imgPrefixPath+"/delete.gif'/></div>");
				out.write("</div>");
			}
			out.write("</div>");	// 列分组字段
			// 分割线设置
			out.write("<div style='font-size:2px;background-color:#B4D1F7;'>&nbsp;</div>");
			// 设置过滤字段和图表设置按钮
			out.write("<div style='margin:1px;'>");
			out.write(new StringBuffer("<img onmouseover='this.style.cursor=\"pointer\";' ")
					.append("onclick='showChartDialog();' ")
					.append("style='width:89px;height:26px;' ")
					.append("src='").append(request.getContextPath()).append("/dm/images/set_graph.gif'>").toString());
			out.write(new StringBuffer("<img onmouseover='this.style.cursor=\"pointer\";' ")
					.append("onclick='$(\"#filterDialog\").dialog(\"open\");' ")
					.append("style='width:105px;height:26px;' ")
					.append("src='").append(request.getContextPath()).append("/dm/images/set_filter.gif'>").toString());
			out.write("</div>");
			out.write("</div>");

			// 数据透视表格
			out.write("<div id='table1_div' ondblclick='olap_Expand(event)' "
					+ "class='ui-layout-center' scroll='no' style='padding:0;overflow:hidden;display:block;'></div>");
			out.println("</div>");
			out.write("<script type='text/javascript'>");
			out.write("initComputeField('"+export_pairs+"');");
			out.write("</script>");
			//导出使用的iframe标签
			out.println("<div style='display:none'><iframe name='excelFrame' id='excelFrame'></iframe></div>");
			// A second hidden iframe, saveFrame, sits beside excelFrame.
			out.println("<div style='display:none'><iframe name='saveFrame' id='saveFrame'></iframe></div>");
		}catch(Exception e){
			e.printStackTrace();
			// If the failure came before getOut, out is still null. The NullPointerException from
			// this line is then caught by the outer Throwable handler.
			out.println("数据透视失败！");
		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Logger.info(new StringBuffer("ID:").append(tagID).append(";  操作:结束执行数据透视标签;").toString());
		// Only pajFile is reset here; chartType, chartParams and pajId keep their values on this
		// tag instance.
		release();
		return EVAL_PAGE;
	}

	public String getChartType() {
		return chartType;
	}

	public String getPajFile() {
		return pajFile;
	}

	/**
	 * Returns the value given to setPajId; doStartTag reads its key from the request parameter
	 * into a local variable instead.
	 */
	public String getPajId() {
		return pajId;
	}

	/**
	 * Clears only pajFile, so a reused tag instance loads no file unless the attribute is set
	 * again.
	 */
	public void release() {
		pajFile = null;
	}

	public void setChartParams(String chartParams) {
		this.chartParams = chartParams;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	/**
	 * The path is later resolved with getRealPath, so it is read relative to the web application
	 * root.
	 */
	public void setPajFile(String pajFile) {
		this.pajFile = pajFile;
	}

	public void setPajId(String pajId) {
		this.pajId = pajId;
	}

}
