/*
 * Renders the whole crosstab analysis page as a JSP tag. doStartTag finds the CubeModel in the
 * HTTP session, first opening it from majFile when the request has no olapId parameter. It then
 * writes stylesheets, a block of JavaScript globals, script includes, and a layout of toolbar,
 * dimension and measure panel, pivot table and chart panes. After those come hidden dialogs,
 * hidden post forms and print support. The string attributes set through the setters are read only
 * inside doStartTag, where they adjust the model's BaseConfig and the emitted JavaScript flags.
 * Errors go to an exception page through forwardToErrorPage, and release clears part of the
 * attribute state after each run.
 */
package com.valtavan.web.view.tag;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.CSS;
import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.CellStyleUtils;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.chart.report4.Report4GraphConfig;
import com.valtavan.olap.chart.OlapChartConfigs;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.AnalyzeValue;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeUtils;
import com.valtavan.olap.model.DimensionDefine;
import com.valtavan.olap.model.OlapChart4Report4;
import com.valtavan.olap.model.PivotLayer;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.olap.HtmlMeasureTree;
import com.valtavan.web.view.olap.HtmlOlap;
import com.valtavan.web.view.olap.HtmlSliceTree;
import com.valtavan.web.view.olap.OlapMsg;
import com.valtavan.web.view.olap.OlapSaveUtil;
import com.valtavan.web.view.web.SessionContext;
import com.valtavan.web.view.web.WebFlashGraph;
import com.valtavan.web.view.web.WebGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 交叉分析<br>
 * 使用该标签将生成交叉分析明细
 * <p>
 * OlapTag 类
 */
public class OlapTag extends TagSupport {
	/**
	 * Default for needFixedHeader when a page does not set the attribute. Being a mutable static,
	 * a change here affects every tag instance; initDefaults lowercases whatever it supplies
	 * before the comparisons with yes.
	 */
	public static String fixOlapHeader = "yes";
	
	/**
	 * Error page path. When unset, initDefaults takes DMServlet.exceptionPage; forwardToErrorPage
	 * adds a leading slash if missing and stores the prefixed value back here.
	 */
	private String exceptionPage = null;
    /**
     * Path of a saved model file, resolved through ServletContext.getRealPath and opened only when
     * the request carries no olapId parameter.
     */
    private String majFile = null;
    private String olapId = null;
    /**
     * Compared with yes after lowercasing. Yes writes a fixed-header pivot through
     * HtmlOlap.generateHtml with the pane's overflow hidden; any other value writes the
     * single-table form with overflow auto. The value is also echoed to client JavaScript and to
     * the aggregation form.
     */
    private String needFixedHeader;
    /**
     * Drill-through page for this tag. A blank value falls back to DMServlet.drillDetailPage, and
     * either one is applied only when the model's config has no page of its own.
     */
    private String drillDetailPage;
    /**
     * Becomes the needSetMtx JavaScript boolean: only the text yes, in any case, gives true, and
     * null gives false.
     */
    private String needSetMtx;
    /**
     * Passed to OlapSaveUtil.open together with a flag that is true whenever this is non-null, so
     * an empty string still counts as set.
     */
    private String filterStr;
    /**
     * The value flash, in any case, switches the config to the flash relation chart; anything
     * else, null included, selects the image chart.
     */
    private String chartType;
    /**
     * Handed to config.setChartParams unchanged on every render, null included, replacing what the
     * model held.
     */
    private String chartParams;
    /**
     * Each hide attribute sets the matching hideNorth, hideWest or hideEast JavaScript variable to
     * true only when it equals yes, ignoring case; null gives false.
     */
    private String hideNorth;
    private String hideWest;
    private String hideEast;

    /**
     * Fills unset attributes before rendering. The fallback must come before the lowercasing so
     * the value is non-null; lowercasing makes YES or Yes match the yes comparisons later.
     */
    private void initDefaults() {
        exceptionPage = defaultIfNull(exceptionPage, DMServlet.exceptionPage);
        needFixedHeader = defaultIfNull(needFixedHeader, fixOlapHeader);
        needFixedHeader = needFixedHeader.toLowerCase();
    }
    
    private DimensionDefine[] parseDimensions(String desc) {
    	ArrayList<DimensionDefine> results = new ArrayList<DimensionDefine>();
    	return null;
    } 
    
    /**
     * Collects every token that ArgumentTokenizer yields for the given separator, in order, each
     * trimmed of surrounding whitespace.
     */
    private ArrayList splitArgs(String str, char separator) { 
		ArrayList<String> arrs = new ArrayList<String>();
		ArgumentTokenizer tok = new ArgumentTokenizer(str, separator);
		while (tok.hasMoreTokens()) {
			arrs.add(tok.nextToken().trim());
		}
		return arrs;
    }

    private static String escapeJs(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<'
                    || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++)
                    sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entity references for use inside attribute
     * values; a"b becomes a&quot;b, and null returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String defaultIfNull(String str, String defVal) {
        if (str == null)
            return defVal;
        return str;
    }

    /**
     * Forwards to exceptionPage when it is set and not blank; otherwise it rethrows the failure's
     * message as a JspTagException. A failed forward is also turned into a JspTagException
     * carrying the forward's message.
     */
    private void forwardToErrorPage(Throwable e) throws JspTagException {
        if (exceptionPage != null && exceptionPage.trim().length() != 0) {
            // ServletContext.getRequestDispatcher accepts only paths that begin with a slash, so
            // err.jsp becomes /err.jsp; the prefixed value is kept in the field.
            if (!exceptionPage.startsWith("/")) {
                exceptionPage = (new StringBuffer()).append("/")
                        .append(exceptionPage).toString();
            }
            ServletContext sc = super.pageContext
                    .getServletContext();
            RequestDispatcher rd = sc.getRequestDispatcher(exceptionPage);
            HttpServletRequest request = (HttpServletRequest) super.pageContext
                    .getRequest();
            // The error page receives the Throwable as the request attribute named exception.
            request.setAttribute("exception", e);
            try {
                rd.forward(request, super.pageContext.getResponse());
            } catch (Exception ex) {
                throw new JspTagException(ex.getMessage());
            }
        } else {
            throw new JspTagException(e.getMessage());
        }
    }

    /**
     * Copies the list into a String array of the same size, casting each element. A non-String
     * element throws ClassCastException, and an empty list gives a zero-length array.
     */
    private String[] toStringArray(ArrayList al) {
        String arr[] = new String[al.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (String) al.get(i);
        }
        return arr;
    }

    // 输出交叉分析页面
    public int doStartTag() throws JspTagException {
    	// errId is a number from 0 to 999 (a random 0.4567 gives 456) that pairs the start and end
    	// log lines of one run; it need not be unique across runs.
    	int errId = new Double(Math.random()*1000).intValue();
		Logger.info("ID:"+errId+";  操作:开始执行交叉分析标签;");
		// Declared outside the try so the failure handler can write its error line, but only once
		// the writer has been obtained.
		JspWriter out = null;
		Date d1 = new Date();
        try {
            try {
                HttpServletRequest request = (HttpServletRequest) super.pageContext
                        .getRequest();
                HttpServletResponse response = (HttpServletResponse) super.pageContext.getResponse();
                // The servlet API applies setCharacterEncoding only before parameters are first
                // read, so this comes ahead of every getParameter call and GBK decodes them.
                request.setCharacterEncoding("GBK");
                HttpSession session = request.getSession();
                ServletContext application = super.pageContext
                        .getServletContext();
                // Called before initDefaults and before any DMServlet static, such as dmdir, skin
                // or drillDetailPage, is read below.
                DMServlet.reloadConfig(application);
                out = super.pageContext.getOut();
                String contextPath = request.getContextPath();
                initDefaults();
                StringBuffer sb = null;
                String olapParams = null;
                CSS css = null;
                String cssOptions = "";                

                // Session key of the CubeModel. On a first visit with majFile set and no olapId
                // parameter, a new key is made from the text olap and the current time in
                // milliseconds, and the file is opened under it.
                String id = request.getParameter("olapId");
                // 要从文件打开
                if (majFile != null && majFile.trim().length() > 0
                        && id == null) {
                    id = (new StringBuffer("olap")).append(
                            (new Date()).getTime()).toString();
                    // The session lookup right after this needs the model stored under id; if it
                    // is not there, the page fails with the noCube message.
                    OlapSaveUtil.open(request, new File(application
                            .getRealPath(majFile)), id, filterStr,
                    		filterStr != null);
                }
                Object obj = null;
                // A missing model, including the case with neither an olapId parameter nor
                // majFile, raises an exception that the handler below sends to the error page.
                if ((obj = session.getAttribute(id)) == null) {
                    throw new Exception(OlapMsg.getMessage(request, "noCube"));
                }

                // The session value is cast to CubeModel; any other type stored under id raises
                // ClassCastException, which the handler below catches.
                CubeModel model = (CubeModel) obj;
                BaseConfig config = model.getConfig();

                // After opening from a file, the browser is redirected to the same URI with
                // ?olapId=id, so a reload finds the model in the session instead of opening the
                // file again.
                if (request.getParameter("olapId") == null)
                    response.sendRedirect((new StringBuffer(String
                            .valueOf(request.getRequestURI())))
                            .append("?olapId=").append(id).toString());
                String drillUrl = null;
                // A page set on the tag wins over DMServlet.drillDetailPage. The result is written
                // into the config only when the config's own page is null or blank, so a page
                // stored with the model keeps priority.
                if (drillDetailPage == null
                        || drillDetailPage.trim().length() == 0) {
                    drillUrl = DMServlet.drillDetailPage;
                } else {
                    drillUrl = drillDetailPage;
                }
                if (config.getDrillDetailPage() == null
                        || config.getDrillDetailPage().trim().length() == 0) {
                    config.setDrillDetailPage(drillUrl);
                }
                
                // Both chart settings are rewritten on every render, so the current tag attributes
                // override what the model carried.
                config.setWebFlashChart("flash".equalsIgnoreCase(chartType));
                config.setChartParams(chartParams);
                // usedDims is sorted in place further down, first by horizontal and then by
                // vertical index. Every loop after the vertical sort, such as the dimsLayers
                // script and the relativeDim options, sees that order.
                DimensionDefine[] usedDims = config.getUsedDims();
                // hCount and vCount count the dimensions placed on each axis; the pivot table is
                // rendered only when either is above zero.
                int hCount = 0, vCount = 0;
                int i = 0, j = 0, k = 0;
                // Walks every field, type and value and keeps those with isShow true, joining
                // field-type-title(xcount) descriptors with commas. A value titled base, of type
                // max, on field sales with count 1 gives sales-max-base(x1); a second shown value
                // follows after a comma. If none is shown, olapParams stays null and StringBuffer
                // writes it as the text null.
                for (i = 0; i < config.getAnalyzeFields().length; i++) {
                    for (j = 0; j < config.getAnalyzeFields()[i].getTypes().length; j++) {
                        for (k = 0; k < config.getAnalyzeFields()[i].getTypes()[j].getValues().length; k++) {
                            AnalyzeValue av = config.getAnalyzeFields()[i]
                                    .getTypes()[j].getValues()[k];
                            if (av.isShow()) {
                                sb = new StringBuffer();
                                sb.append(av.getParent().getParent()
                                        .getField()).append("-").append(
                                        av.getParent().getName()).append("-")
                                        .append(av.getDispTitle()).append("(x")
                                        .append(av.getCount()).append(")");
                                if (olapParams == null) {
                                    olapParams = sb.toString();
                                } else {
                                    olapParams = (new StringBuffer(String
                                            .valueOf(olapParams)))
                                            .append(",").append(sb.toString())
                                            .toString();
                                }
                            }
                        }
                    }
                }
                // Each style in the CSSManager map becomes an option whose value and text are its
                // key, colored with foreground and background color 0. Single quotes are used in
                // the markup because the result goes into a double-quoted JavaScript string.
                css = CSSManager.getCSS();
                if (css != null && css.getMap() != null) {
                    for (Object key : css.getMap().keySet()) {
                    	String val = key.toString();
                    	CellStyle cs = (CellStyle)css.getMap().get(val);
                        cssOptions = (new StringBuffer(String
                                .valueOf(cssOptions)))
                                .append("<option value='").append(val)
                                .append("' style='color:")
                                .append(CellStyleUtils.getHexValue(cs.getForeColor(0)))
                                .append(";background-color:")
                                .append(CellStyleUtils.getHexValue(cs.getBackColor(0)))
                                .append(";'>").append(val).append("</option>")
                                .toString();
                    }
                }
                
                // Resource roots are contextPath followed by DMServlet.dmdir: a context /app with
                // dmdir /dm gives /app/dm/jsroot and /app/dm/images.
                String jsRoot = (new StringBuffer(contextPath))
                				.append(DMServlet.dmdir).append("/jsroot").toString();
                
                String imagesDir = (new StringBuffer(contextPath))
						.append(DMServlet.dmdir).append("/images").toString();

                String olapDir = (new StringBuffer(contextPath))
						.append(DMServlet.dmdir).append("/olap").toString();
                
                String cssDir = (new StringBuffer(contextPath))
						.append(DMServlet.dmdir).append("/css").toString();

                String jspDir = (new StringBuffer(contextPath))
						.append(DMServlet.dmdir).append("/jsp").toString();

                out.println((new StringBuffer(
            	"<link rel='stylesheet' href='")).append(request.getContextPath())
            	.append("/dm/olap/olap.css' type='text/css'/>").toString());
                
                out.println((new StringBuffer(
        		"<link rel='stylesheet' href='")).append(request.getContextPath())
        		.append("/dm/css/style.css' type='text/css'/>").toString());

        		out.println((new StringBuffer(
            	"<link rel='stylesheet' href='")).append(jsRoot)
            	.append("/jquery/colorpicker/farbtastic.css' type='text/css'/>").toString());

        		out.println((new StringBuffer(
        		"<link rel='stylesheet' href='"))
        		.append(jsRoot).append("/jquery/contextmenu/jquery.contextmenu.css' type='text/css'/>").toString());
        		
                // Global JavaScript variables are written before the library and page scripts are
                // included, so those scripts find them already defined when they load.
                out.println("<script type=\"text/javascript\">");
                // document.body is null until the body element has started, so this line expects
                // the tag's output to appear inside the page body.
                out.println((new StringBuffer(
                "\tdocument.body.className = \""))
                .append(DMServlet.skin).append("\";")
                .toString());
                out.println("\tvar djConfig = { isDebug:false, parseOnLoad:true };");
                // The enclosing window may have no canSave function, so the call sits in a
                // try/catch that ignores failures.
                out.println("\ttry{top.canSave(2);}catch(e){};");
                out.println((new StringBuffer("\tvar contextPath='"))
                        .append(request.getContextPath()).append("';")
                        .toString());
                // escapeJs stops a quote or < in the id from ending the string literal or the
                // script block.
                out.println((new StringBuffer("\tvar olapId='"))
                        .append(escapeJs(id)).append("';")
                        .toString());
                out.println("\tvar currDate=new Date().getTime();");
                out.println((new StringBuffer("\tvar needFixedHeader='"))
                        .append(needFixedHeader).append("';").toString());
                out.println((new StringBuffer("\tvar olapParams='"))
                        .append(olapParams).append("';").toString());
                out.println((new StringBuffer("\tvar showGatherColumn="))
                        .append(config.isNeedSum() ? "true" : "false").append(
                                ";").toString());
                // 禁用指标类型列
                out.println((new StringBuffer("\tvar hideMeasureType="))
                        .append(config.isHideMeasureType() ? "true" : "false").append(
                                ";").toString());
                // 禁用指标值列
                out.println((new StringBuffer("\tvar hideMeasureValue="))
                        .append(config.isHideMeasureValue() ? "true" : "false").append(
                                ";").toString());
                // BaseConfig.CHART_REPORT4 selects the chart name list: Report4GraphConfig types
                // when true, OlapChartConfigs names otherwise. Section turns the chosen array into
                // the text written here.
                out.println((new StringBuffer("\tvar chartNames='"))
                        .append(new Section((BaseConfig.CHART_REPORT4 ? Report4GraphConfig.getTypes() :
                        	OlapChartConfigs.getChartNames()))
                        		.toString())
                        		.append("';").toString());
                // A null chart name is written as an empty string rather than the text null.
                out.println((new StringBuffer("\tvar currChartName='"))
                		.append(config.getChartName() == null ? "" :
                			config.getChartName()).append("';")
                            .toString());
                out.println((new StringBuffer("\tvar showRelationChart="))
                		.append(config.isShowChart()).append(";")
                		.toString());
                out.println((new StringBuffer("\tvar cssOptions=\""))
                        .append(cssOptions).append("\";").toString());
                out.println((new StringBuffer("\tvar needSetMtx="))
                        .append("yes".equalsIgnoreCase(needSetMtx))
                        .append(";").toString());
                out.println((new StringBuffer("\tvar hideNorth="))
                        .append("yes".equalsIgnoreCase(hideNorth))
                        .append(";").toString());
                out.println((new StringBuffer("\tvar hideWest="))
                        .append("yes".equalsIgnoreCase(hideWest))
                        .append(";").toString());
                out.println((new StringBuffer("\tvar hideEast="))
                        .append("yes".equalsIgnoreCase(hideEast))
                        .append(";").toString());
                // Undo is offered while entries remain after currHistory, and redo once
                // currHistory has moved off 0. With three history entries and currHistory 0,
                // canUndo is true (1 < 3) and canRedo false; at currHistory 2, canUndo is false (3
                // < 3 fails) and canRedo true.
                out.println((new StringBuffer("\tvar canUndo="))
                		.append(model.currHistory + 1 < model.historys.size() ?
                				"true" : "false")
                        .append(";").toString());
                out.println((new StringBuffer("\tvar canRedo="))
                        .append((model.currHistory != 0 ?
                                "true" : "false"))
                        .append(";").toString());
                out.println("</script>");
        		
        		// Scripts load in dependency order: jquery.js first, then its plugins, then the
        		// page scripts. Moving jquery.js below a plugin would leave that plugin without
        		// jQuery when it runs.
        		out.println((new StringBuffer(
                "<script type=\"text/javascript\" src=\"")).append(jsRoot)
                .append("/jquery/jquery.js\"></script>").toString());

        		out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/jquery/contextmenu/jquery.contextmenu.js'></script>").toString());

        		out.println((new StringBuffer(
        		"<script type=\"text/javascript\" src=\"")).append(jsRoot)
        		.append("/jquery/jquery.ui.all.js\"></script>").toString());
        		
        		out.println((new StringBuffer(
                "<script type=\"text/javascript\" src=\"")).append(jsRoot)
                .append("/jquery/jquery.layout.js\"></script>").toString());
        		
        		// Page scripts are fetched through DMServlet with action ACTION_READJS, naming a
        		// URL-encoded resource path in the file parameter.
        		out.println((new StringBuffer("<script type=\"text/javascript\" src=\""))
        				.append(contextPath)
        				.append("/DMServlet?action=")
        				.append(DMServlet.ACTION_READJS)
        				.append("&file=%2Fcom%2Fraq%2Fweb%2Fview%2Folap%2Folap.js\"></script>")
        				.toString());
        		
        		out.println((new StringBuffer("<script type=\"text/javascript\" src=\""))
        				.append(contextPath)
        				.append("/DMServlet?action=")
        				.append(DMServlet.ACTION_READJS)
        				.append("&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fcommon.js\"></script>")
        				.toString());
        		
        		out.println((new StringBuffer("<script type=\"text/javascript\" src=\""))
        				.append(contextPath)
        				.append("/DMServlet?action=")
        				.append(DMServlet.ACTION_READJS)
        				.append("&file=%2Fcom%2Fraq%2Fweb%2Fview%2Fio.js\"></script>")
        				.toString());

                out.println((new StringBuffer(
                "<script type='text/javascript' src='")).append(jsRoot)
                .append("/jquery/jsTree/lib/jquery.cookie.js'></script>").toString());

        		out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/jquery/jsTree/lib/jquery.hotkeys.js'></script>").toString());
        		
                out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/jquery/jsTree/lib/jquery.metadata.js'></script>").toString());

        		out.println((new StringBuffer(
               "<script type='text/javascript' src='")).append(jsRoot)
               .append("/jquery/jsTree/jquery.tree.js'></script>").toString());

        		out.println((new StringBuffer(
        		       "<script type='text/javascript' src='")).append(jsRoot)
        		       .append("/jquery/jsTree/plugins/jquery.tree.checkbox.js'></script>").toString());
        		
        		out.println((new StringBuffer(
        		       "<script type='text/javascript' src='")).append(jsRoot)
        		       .append("/jquery/jsTree/plugins/jquery.tree.contextmenu.js'></script>").toString());
        		
        		out.println((new StringBuffer(
        		       "<script type='text/javascript' src='")).append(jsRoot)
        		       .append("/jquery/jsTree/plugins/jquery.tree.cookie.js'></script>").toString());

                out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/jquery/jsTree/plugins/jquery.tree.hotkeys.js'></script>").toString());

        		out.println((new StringBuffer(
        		       "<script type='text/javascript' src='")).append(jsRoot)
        		       .append("/jquery/jsTree/plugins/jquery.tree.metadata.js'></script>").toString());
        		
        		out.println((new StringBuffer(
        		       "<script type='text/javascript' src='")).append(jsRoot)
        		       .append("/jquery/jsTree/plugins/jquery.tree.themeroller.js'></script>").toString());
                
                out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/help.js'></script>").toString());

                out.println((new StringBuffer(
                       "<script type='text/javascript' src='")).append(jsRoot)
                       .append("/jquery/colorpicker/farbtastic.js'></script>").toString());
                
                out.println((new StringBuffer(
                    	"<script type='text/javascript' src='")).append(jsRoot)
                    	.append("/jquery/toolbar/easyui/easyloader.js'></script>").toString());

    			out.println((new StringBuffer(
	            "<script type='text/javascript' src='")).append(jsRoot)
    			.append("/jquery/toolbar/RQToolbar.js'></script>").toString());

 
                // _olapAllDiv holds the north toolbar, the west panel, the center pivot pane and
                // the east chart pane, each marked by a ui-layout-* class for the layout plugin
                // loaded above.
                out.println("<div id=_olapAllDiv style=\"width:100%;height:100%\">");

				out.println("<div id=_toolbarDiv class='ui-layout-north' style='overflow:hidden;'>");
				out.println("<span id=toolbarSpan class='ui-corner-all' style='padding:11px 4px;margin:10px; background-color:#C2D9F1;'>");
				out.println("</span>");
				out.println("</div>");

                out.println("<div id=_leftDiv class=\"ui-layout-west\" style=\"width: 150px;padding:0px;margin:0px;overflow-x:hidden;\">");
                
                
                // The west panel has two tabs: juhe, holding the axis lists and measures, and
                // sliceDiv, holding the slice tree. Tab labels come from OlapMsg for the request's
                // locale.
                out.println("<div id=myolaptab style='border:0px solid #FFFFFF;width:100%;margin:0px;padding:0px;font-size:12px'>");
                out.println("<ul style='border:1px solid #A3C3EB;width:100%;padding:5px 0px 0px 20px;height:27px;' class='header_bg2'>");
                out.println((new StringBuffer(
				"<li style='height:25px;'><a style='height:14px;' href=\"#juhe\"><span>")).append(OlapMsg.getMessage(request, "juhe"))
				.append("</span></a></li>").toString());
                out.println((new StringBuffer(
				"<li style='height:25px;'><a style='height:14px;' href=\"#sliceDiv\"><span>")).append(OlapMsg.getMessage(request, "qiepian"))
				.append("</span></a></li>").toString());
		        out.println("</ul>");
                
                out.println("<div id=juhe style='padding:6px;overflow:auto;'>");
                
                out.println("<table width=100% cellspacing=0 cellpadding=0 style=\"margin-top:0px;font-size:12px\">");
                out.println((new StringBuffer(
                "<tr class='header_bg1' style=\"height:23px;\"><td class='border1' style=\"border-bottom:0;\"><span><div class='font_color1'>&nbsp;&nbsp;"))
                .append(OlapMsg.getMessage(request, "axises"))
                .append("</div></span></td>").toString());
                out.println("</tr><tr style=\"\"><td>");
                // axises, haxis and vaxis share the sortConnector class as drag-and-drop lists,
                // and each item carries its column name in dndData.
                out.println("<div class='border1 sortConnector' style=\"color:LightSkyBlue;min-height:20px;height:auto!important;height:30px;padding:5px 5px 5px 5px\" jsId=\"axises\" id=axises>");
                // Lists free dimensions only: used, on neither axis (both indices 0), with level
                // info, and with a top level below lastDisplayLayerIndex + 1. For example,
                // topLevel 2 with lastDisplayLayerIndex 1 is skipped because 2 >= 2.
                for (int d = 0; d < usedDims.length; d++) {
                    DimensionDefine dim = usedDims[d];
                    if (!dim.isUsed()) continue;
                    if (dim.getHAnalyzeIndex() != 0 || dim.getVAnalyzeIndex() != 0)
                        continue;
                    if(dim.getHSeries().getLevelInfo() == null || dim.getTopLevel() >= dim.getLastDisplayLayerIndex() + 1)
                        continue;
                    String title = dim.getColName();
                    out.println((new StringBuffer())
                            .append("<div dndData=\"").append(title)
                            .append("\">").toString());
                    out.println((new StringBuffer())
                    .append("<img src=\"").append(imagesDir).append("/dm_axis.gif\" style=\"vertical-align:middle\">")
                    .append(title).toString());
                    out.println("</div>");
                }
                out.println("</div>");
                out.println("</td></tr>");
                out.println("</table>");
                
                out.println("<table width=100% cellspacing=0 cellpadding=0 style=\"margin-top:6px;font-size:12px\">");
                out.println((new StringBuffer(
                "<tr class='header_bg1' style=\"height:23px;\"><td class='border1' style=\"border-bottom:0;\"><span><div class='font_color1'>&nbsp;&nbsp;"))
                .append(OlapMsg.getMessage(request, "haxis"))
                .append("</div></span></td></tr>").toString());
                out.println("<tr style=\"\"><td>");
                out.println("<div id=haxis jsId=haxis class='border1 sortConnector' style=\"color:LightSkyBlue;min-height:20px;height:auto!important;height:30px;padding:5px 5px 5px 5px\">");
                // Sorting ascending puts horizontal index 1 before 2. Dimensions with index 0, or
                // on the vertical axis, are sorted too but skipped by the test below.
                Arrays.sort(usedDims, new HAnalyzeIndexComparator(this));
                for (int d = 0; d < usedDims.length; d++) {
                    DimensionDefine dim = usedDims[d];
                    // Only dimensions with a positive horizontal index and no vertical index
                    // belong here. A dimension with both indices set appears in none of the three
                    // lists.
                    if (!dim.isUsed() || dim.getHAnalyzeIndex() <= 0
                            || dim.getVAnalyzeIndex() != 0)
                        continue;
                    String title = dim.getColName();
                    out.println((new StringBuffer())
                            .append("<div dndData=\"").append(title)
                            .append("\">").toString());
                    out.println((new StringBuffer())
                    .append("<img src=\"").append(imagesDir).append("/dm_axis.gif\" style=\"vertical-align:middle\">")
                    .append(title).toString());
                    out.println("</div>");
                    hCount++;
                }
                out.println("</div>");
                out.println("</td></tr>");
                out.println("</table>");
                
                out.println("<table width=100% cellspacing=0 cellpadding=0 style=\"margin-top:6px;font-size:12px\">");
                out.println((new StringBuffer(
                "<tr class='header_bg1' style=\"height:23px;\"><td class='border1' style=\"border-bottom:0;\"><span><div class='font_color1'>&nbsp;&nbsp;"))
                .append(OlapMsg.getMessage(request, "vaxis"))
                        .append("</div></span></td></tr>").toString());
                out.println("<tr style=\"\"><td>");
                out.println("<div id=vaxis jsId=vaxis class='border1 sortConnector' style=\"color:LightSkyBlue;min-height:20px;height:auto!important;height:30px;padding:5px 5px 5px 5px\">");
                // Re-sorts the same array by vertical index, replacing the horizontal order for
                // everything that follows.
                Arrays.sort(usedDims, new VAnalyzeIndexComparator(this));
                for (int d = 0; d < usedDims.length; d++) {
                    DimensionDefine dim = usedDims[d];
                    if (!dim.isUsed() || dim.getHAnalyzeIndex() != 0
                            || dim.getVAnalyzeIndex() <= 0)
                        continue;
                    String title = dim.getColName();
                    out.println((new StringBuffer())
                            .append("<div dndData=\"").append(title)
                            .append("\">").toString());
                    out.println((new StringBuffer())
                    .append("<img src=\"").append(imagesDir).append("/dm_axis.gif\" style=\"vertical-align:middle\">")
                    .append(title).toString());
                    out.println("</div>");
                    vCount++;
                }
                out.println("</div>");
                out.println("</td></tr>");
                out.println("</table>");
                
                out.println("<table width=100% cellspacing=0 cellpadding=0 style=\"margin-top:6px;font-size:12px\">");
                // The header's add, delete and edit icons call the client functions addMeas,
                // deleteMeas and editMeas.
                out.println("<tr class='header_bg1' style=\"height:23px;\"><td class='border1' style='width:50%;border-bottom:0;border-right:0;'><span><div class='font_color1'>&nbsp;&nbsp;"+
                		"选择测度</div></span></td>");
                out.println((new StringBuffer(
                "<td align=right width='50%' class='border1' style=\"border-bottom:1;border-left:1;\"><span><image src='"))
                .append(imagesDir).append("/add.gif'")
                .append(" onClick='addMeas();'>")
                .append("<image src='").append(imagesDir).append("/delete.gif'")
                .append(" onclick='deleteMeas();'>")
                .append("<image src='").append(imagesDir).append("/edit.gif'")
                .append(" onclick='editMeas();'>" + "<span>")
                .append("</td>").toString());
            	out.println("</tr>");
            	out.println("<tr><td colSpan=2>");
            	out.println("<div class='border1' style='clear:both;min-height:20px;height:auto!important;height:30px;width:99%; overflow:auto;' id='measureTree'>");
            	// The measure tree is built from the config with a null second argument and
            	// rendered into measureTree as jsTree markup.
            	HtmlMeasureTree hmt = new HtmlMeasureTree(contextPath, request,
            			CubeUtils.generateMeasureTreeModel(config, null));
            	out.println(hmt.generateHtml4JsTree());
            	out.println("</div>");
            	out.println("</td></tr>");
                out.println("<tr style=\"padding-bottom:8px\">");
                out.print("<td align=left nowrap colSpan=2><input id=\"cheduAtRow\" type=\"checkbox\" onclick='juhe_atRow(this.checked);'");
                // The cheduAtRow checkbox starts checked when config.isHorizon() is true, and each
                // click passes its new state to juhe_atRow.
                if (config.isHorizon()) {
                    out.print(" checked");
                }
                out.println((new StringBuffer(
                        " /><span id='ceduAtRow'>")).append(OlapMsg
                        .getMessage(request, "cheduAtRow"))
                        .append("</span></td>").toString());
                out.println("</tr>");
                out.println("</table>");
                out.println("</div>");

                // 切片树
                out.println("<div id=sliceDiv style='padding:0;margin:0;'>");
                out.println("<div id=sliceBtn style=\"border:none;margin:6px;\">");
                // reallySlice is checked exactly when config.isReallySlice() is false, so a
                // checked box means the opposite of the flag.
                out.println("<input type='checkbox' id='reallySlice'"+
                			(config.isReallySlice()?"":" checked")+">"+
                			"<span id='containSliceData'>包含切除数据</span>&nbsp;");
                out.println("<button onclick=\"submitDimAdjust()\" style=\"height:22px;width:54px;border:0;font-size:12px;padding:5 0 0 0;background-image:url('"+request.getContextPath()+"/dm/images/olap_slice_submit.gif');\">"+
                		OlapMsg.getMessage(request, "sliceSubmit")+"&nbsp;&nbsp;</button>");
                out.println("</div>");
                out.println("<div style='margin:0 6px 0 6px;font-size:3px;background-position-y:center;background-repeat:repeat-x;background-image:url(\""+
			            request.getContextPath()+ "/dm/images/vertical_bg.gif\");'>&nbsp;</div>");
                out.println("<div id=dimTreeDiv style=\"padding:8px 0 5px 5px; overflow:auto;\">");
                // The slice tree comes from CubeUtils.generateSlicedTreeModel(config), and
                // submitDimAdjust on the button above sends the adjustments.
                out.println((new HtmlSliceTree(contextPath, request,
            			CubeUtils.generateSlicedTreeModel(config))).generateHtml4JsTree());
            	out.println("</div>");
            	out.println("</div>");

                out.println("</div>");
                out.println("</div>");
                
                out.println("<div class=\"ui-layout-center\" style=\"padding:0\">");
                // Overflow is hidden for a fixed header and auto otherwise; the same yes test then
                // chooses generateHtml or generateHtmlAsOneTable.
                out.print((new StringBuffer("<div id=_olapDiv style=\"overflow:"))
                        .append("yes".equals(needFixedHeader) ? "hidden" : "auto")
                        .append(";text-align:left;width:100%;height:100%\">").toString());
                // With no dimension on either axis, the center pane stays empty. HtmlOlap writes
                // straight to the JSP writer instead of returning text.
                if (hCount > 0 || vCount > 0) {
                    HtmlOlap olap = new HtmlOlap(model);
                    olap.setWriter(out);
                    if ("yes".equals(needFixedHeader)) {
                    	olap.generateHtml(request);
                    } else {
                        olap.generateHtmlAsOneTable(request);
                    }
                }
                out.println("</div>");
                out.println("</div>");
                
                // The east pane gets a chart only when the config has a relation chart and
                // isShowChart is true; both branches size it 400 by 500.
                OlapChart4Report4 relationChart = null;
                relationChart = config.getRelationChart();
                out.println("<div class=\"ui-layout-east\" id='_olapGraph' style='overflow:hidden;'>");
                if (relationChart != null && config.isShowChart()) {
                    byte imageBytes[] = null;
                    String imageLink = "";
                    // In the flash branch, chart data is built with a fresh Context. Any failure
                    // is printed into the pane after a <br> and logged as a warning, so the rest
                    // of the page still renders.
                    if (config.isWebFlashChart()) {
                        try {
                            Sequence chart = OlapChartUtils.processChart(
                            		"联动统计图",
                            		relationChart, config, new Context(), false);
                            WebFlashGraph g = new WebFlashGraph(400, 500, request, chart, "link");
                            out.println(g.generateHtml());
                        } catch (Exception e) {
                            out.println((new StringBuffer("<br>")).append(e.getMessage()).toString());
                            Logger.warn(e.getMessage(), e);
                        }
                    } else {
                        // In the image branch, the chart is rendered to bytes unless CHART_REPORT4
                        // is set, and getImageBytesAndLink fills wlink with the link text. With
                        // CHART_REPORT4 set, WebGraph gets null bytes and an empty link. Failures
                        // here only print a stack trace.
                        try {
                        	if (!BaseConfig.CHART_REPORT4) {
	                            StringBuffer wlink = new StringBuffer();
	                            Sequence chart = OlapChartUtils.processChart("", relationChart,
	                            		config, SessionContext.getContext(session), false);
	                            imageBytes = OlapChartUtils.getImageBytesAndLink(
	                            		chart, wlink, 400, 500);
	                            imageLink = wlink.toString();
                        	}
                            WebGraph g = new WebGraph(400, 500, request, imageBytes, imageLink);
                            out.println(g.generateHtml());
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                out.println("</div>");
                
                out.println("<div style='display:none'>");
                //风格设置对话框     
                out.println("<div id='styleDialog' title='设置风格' style='font-size:12px;padding:0px;margin:0px;overflow:hidden;'>");
                // The hidden dialog bodies follow; the style dialog's content comes from
                // CellStyleDialog.read for this application and request.
                out.println(CellStyleDialog.read(application, request));
                out.println("</div>");
                //条件样式设置对话框 
        		out.println("<div id='expsDialog' title='条件外观' style='font-size:12px;padding:0px;margin:0px;overflow:hidden;'>");
        		// The condition dialog starts with its header row only; addExp adds rows on the
        		// client and submitExps sends them.
        		out.println("<div style='width:688px;height:257px;overflow-x:hidden;margin:10px;'>");
        		out.println("<div style='padding:0 2px 0 0;'>"+
        		"<div style='float:right;padding:3px 0 0 0;'><a style='text-decoration:none;' onclick='addExp();' href='#'>增加</a></div>"+
        		"<div style='float:right;'><img src='"+imagesDir+"/add.gif'/></div>"+        		
        		"<div style='clear:both;'></div></div>");
        		out.println("<table id='expTable' cellspacing='1px' cellpadding='1px' border='1px' style='width:675px;border: 1px solid #ccc; border-collapse: collapse;table-layout:fixed;'>");
        		out.println("<tr style='background-image:url(\""+imagesDir+ "/tableHeader.gif\");height:23px;'>");
        		out.println("<td style='width:175px;' align='center'>条件表达式</td>");
        		out.println("<td style='width:140px;' align='center'>字体</td>");
        		out.println("<td style='width:90px;' align='center'>粗/斜/下划线</td>");
        		out.println("<td style='width:60px;' align='center'>颜色</td>");
        		out.println("<td style='width:70px;' align='center'>背景颜色</td>");
        		out.println("<td style='width:80px;' align='center'>示例文字</td>");
        		out.println("<td style='width:50px;' align='center'>删除</td>");
        		out.println("</tr>");
        		out.println("</table>");
        		out.println("</div>");
        		out.println("<div id='expParams' style='width:660px;height:60px;overflow:auto;margin:10px 0 0 10px;'>可用参数："+
        				"<a href='#'>当前格值(x)</a>&nbsp;&nbsp;<a href='#'>销售额-最大-基础值(x1)</a></div>");
        		
        		out.println("<div id=colorListDiv style='position:absolute;display:none;border:1px solid #C0C0C0'></div>");
        		
        		out.println("<div style='border-bottom:1px solid #CEE2F9;margin:0 0 1px 0;font-size:1px;'></div>");
        		out.println("<div class='ui-corner-all' style='height:25px;padding: 6px 0 3px 0px;background-color:#CEE2F9;'>");
        		out.println("<div style='padding:0 10px 0 0;float:right;'>");
        		out.println("<input type='button' onclick='submitExps();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ imagesDir+ "/but_back_2.png\");' value='确定'>&nbsp;");
        		out.println("<input type='button' onclick='$(\"#expsDialog\").dialog(\"close\");' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ imagesDir+ "/but_back_2.png\");' value='取消'>");
        		out.println("</div>");
        		out.println("</div>");
        		out.println("</div>");
        		out.println("</div>");
        		
                out.println("<script type=\"text/javascript\">");
                // dimsLayers[i][0] holds the column name of usedDims[i], in vertical-sort order,
                // and dimsLayers[i][j+1] holds the name of displayed pivot layer j. Hidden layers
                // leave gaps: layers A shown, B hidden, C shown give [1]='A' and [3]='C', with [2]
                // undefined.
                out.println((new StringBuffer("var dimsLayers=new Array();"))
                		.toString());
                for (i=0;i<usedDims.length;i++){
                	out.println((new StringBuffer("dimsLayers["))
                        .append(i)
                        .append("] = new Array();")
                        .toString());
                	out.println((new StringBuffer("dimsLayers["))
                            .append(i)
                            .append("][0] = '")
                            .append(usedDims[i].getColName())
                            .append("';")
                            .toString());
                	PivotLayer[] layers = usedDims[i].getOrderedPivotLayers();
                	for (j=0;j<layers.length;j++){
                		if (!layers[j].isDisplay()) continue;
                		out.println((new StringBuffer("dimsLayers["))
                                .append(i)
                                .append("][")
                                .append(j+1)
                                .append("] = '")
                                .append(layers[j].getName())
                                .append("';")
                                .toString());
                	}
                }
                out.println("</script>");
                //定义指标对话框  
                out.println("<div id='measureDialog' title='定义分析' style='font-size:12px;padding:0px;margin:0px;overflow:hidden;'>");
                out.println("<div style='margin:9px;'>");
                
                out.println("<div style='overflow:hidden;margin:0 0 5px 0;'>");
                out.println("类型　&nbsp;&nbsp;<input id='measureType2' onclick='changeMeasType(2)' type='radio' name='measureType'>循环型"+
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
                "<input type='radio' name='measureType' id='measureType3' onclick='changeMeasType(3)'>聚合型");
                out.println("</div>");
                
                out.println("<div style='overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
                out.println("标题　&nbsp;&nbsp;<input type='text' id='measureTitle'>");
                out.println("</div>");
                
                out.println("<div style='overflow-x:hidden;overflow-y:auto;padding:0 0 5px 0'>");
                String refOptions = "";
                // One option per used dimension, in vertical-sort order, with the column name as
                // both value and text.
                for (i = 0; i < usedDims.length; i++){
                	refOptions += "<option value='"+usedDims[i].getColName()+"'>"+usedDims[i].getColName()+"</option>";
                }
                out.println("维名称&nbsp;&nbsp;<select id='relativeDim' onchange='changeMeasDim(this.value)'>"+refOptions+"</select>");
                out.println("</div>");
                String calcOptions = "";
                // Builds the loop-type formula options: each option's text is a key of
                // AnalyzeValue.defaults and its value is the mapped value. Choosing one copies
                // that value into circleCalcExp.
                Iterator itcalc = AnalyzeValue.defaults.keySet().iterator();
                while(itcalc.hasNext()){
                	String key = itcalc.next().toString();
                	String val = AnalyzeValue.defaults.get(key).toString();
                    calcOptions += "<option value='"+val+"'>"+key+"</option>";
                }
                out.println("<div id='circleTypeExps' style='overflow-x:hidden;overflow-y:auto;'>");
                out.println("<div style='float:left;padding:5px 0 0 0;'>计算式&nbsp;&nbsp;</div>"+
                		"<div style='float:left;'><input type='text' id='circleCalcExp'></div>"+
                		"<div style='float:left;'><select style='height:20px;' id='circleCalcExpRefer' onchange='$(\"#circleCalcExp\")[0].value=this.value;'>"+calcOptions+"</select></div>"+
                		"<div style='clear:both;'></div>");
                out.println("</div>");
                
                // The options are reset and rebuilt from defaults4Aggre for the aggregate-type
                // formula picker, which copies its choice into aggreCalcExp.
                calcOptions = "";
                itcalc = AnalyzeValue.defaults4Aggre.keySet().iterator();
                while(itcalc.hasNext()){
                	String key = itcalc.next().toString();
                	String val = AnalyzeValue.defaults4Aggre.get(key).toString();
                    calcOptions += "<option value='"+val+"'>"+key+"</option>";
                }
                out.println("<div id='aggreTypeExps' style='overflow-x:hidden;overflow-y:auto;'>");
                out.println("<div style='float:left;padding:5px 0 0 0;'>计算式&nbsp;&nbsp;</div>"+
                		"<div style='float:left;'><input type='text' id='aggreCalcExp'></div>"+
                		"<div style='float:left;'><select style='height:20px;' id='aggreCalcExpRefer' onchange='$(\"#aggreCalcExp\")[0].value=this.value;'>"+calcOptions+"</select></div>"+
                		"<div style='clear:both;'></div>");
                out.println("</div>");
                
                out.println("<div style='overflow-x:hidden;overflow-y:auto;'>&nbsp;</div>");
                
                out.println("<div style='overflow-x:hidden;overflow-y:auto;margin:0px 0 5px 0;'>");
                // addLayer receives the layer select for the dimension currently chosen in
                // relativeDim.
                out.println("<div style='float:left;'>分析层和参考层定义</div>"+
                		"<div style='float:right;padding:3px 0 0 0;'><a style='text-decoration:none;' onclick='addLayer(null, null, getLayerSelect($(\"#relativeDim\")[0].value));' href='#'>增加</a></div>"+
                		"<div style='float:right;'><img src='"+imagesDir+"/add.gif'/></div>"+
                		"<div style='clear:both;'></div>");
                out.println("</div>");
                
                out.println("<div style='height:185px;overflow-x:hidden;overflow-y:auto;margin:0 0 5px 0;'>");
                out.println("<table id='layerTable' border='1px' style='border-collapse:collapse;width:100%;font-size:12px;border:1px solid #ddd;' cellspacing='0' cellpadding='0'>");
                out.println("<tr height='23px' style='margin:0px;padding:0px;background-image:url(\""+imagesDir+"/tableHeader.gif\");'>"+
                		"<td width='100px;' align='center'><span id='analyzeLayer'>分析层</span></td><td width='100px' align='center'><span id='rangeLayer'>参考层</span></td><td width='42px' align='center'>操作</td>"+
                		"</tr>");
        		out.println("</table>");
        		out.println("</div>");
            	out.println("</div>");

            	out.println("<div style='border-bottom:1px solid #CEE2F9;margin:0 0 1px 0;font-size:1px;'></div>");
                out.println("<div class='ui-corner-all' style='height:25px;padding: 6px 0 3px 280px;background-color:#CEE2F9;'>");
        		out.println("<input type='button' onclick='submitAnalyzes();' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ imagesDir+ "/but_back_2.png\");' value='确定'>&nbsp;");
        		out.println("<input type='button' onclick='$(\"#measureDialog\").dialog(\"close\");' style='width:51px;height:22px;border:0px;font-size:12px;background-image:url(\""+ imagesDir+ "/but_back_2.png\");' value='取消'>");
        		out.println("</div>");
        		out.println("</div>");
        		out.println("</div>");
        		out.println("</div>");
            	
                // olap_juheForm posts to ACTION_OLAPJUHE and olap_axisForm to ACTION_OLAPAXIS.
                // Only olapId and needFixedHeader are filled here; client script writes the empty
                // fields before submitting.
                out.println((new StringBuffer("<form id=olap_juheForm method=post style=\"display:none\" action=\""))
                .append(contextPath)
                .append("/DMServlet?action=")
                .append(DMServlet.ACTION_OLAPJUHE)
                .append("\">").toString());
                // escapeHtml stops quotes or angle brackets in the id from breaking out of the
                // value attribute.
                out.println((new StringBuffer("<input type=hidden name=olapId value=\""))
                .append(escapeHtml(id))
                .append("\">").toString());
                out.println((new StringBuffer("<input type=hidden name=needFixedHeader value=\""))
                .append(needFixedHeader)
                .append("\">").toString());
                out.println("<input type=hidden name=rowDims value=\"\">");
                out.println("<input type=hidden name=colDims value=\"\">");
                out.println("<input type=hidden name=exps value=\"\">");
                out.println("<input type=hidden name=expTitles value=\"\">");
                out.println("<input type=hidden name=cheduAtRow value=\"\">");
                out.println("</form>");
                
                out.println((new StringBuffer("<form id=olap_axisForm method=post style=\"display:none\" action=\""))
                .append(contextPath)
                .append("/DMServlet?action=")
                .append(DMServlet.ACTION_OLAPAXIS)
                .append("\">").toString());
                out.println((new StringBuffer("<input type=hidden name=olapId value=\"")).append(escapeHtml(id)).append("\">").toString());
                out.println("<input type=hidden name=name value=\"\">");
                out.println("<input type=hidden name=oldName value=\"\">");
                out.println("<input type=hidden name=value value=\"\">");
                out.println("</form>");
                

                // olap_mengban starts hidden and is absolutely positioned at z-index 100, with a
                // loading image and the wait message.
                out.println((new StringBuffer(
                        "<div id=olap_mengban style=\"z-index:100;color:red;position:absolute;display:none;filter:alpha(opacity=60);-moz-opacity:0.6;opacity:0.6;text-align:center;background-color:lightgrey;cursor:wait\"><br><br><br><br><br><br>"))
                        .append("<img src='").append(imagesDir).append("/loading.gif'>").toString());
                out.println(OlapMsg.getMessage(request, "wait"));
                out.println("</div>\n");
                
                // A missing user-agent counts as the non-msie case; only an msie substring, in any
                // case, selects the other branch.
                String ua = request.getHeader("user-agent");
    			boolean notIe = ua == null || ua.toLowerCase().indexOf("msie") < 0;
    			// The print URL carries the request's olapId parameter and type 1; escapeJs is
    			// applied where it is placed inside dm_print.
    			String printUrl = (new StringBuffer()).append(contextPath).append("/DMServlet?action=")
    					.append(DMServlet.ACTION_PRINT).append("&olapId=")
    					.append(request.getParameter("olapId")).append("&type=").append(
    							1).toString();
    			out.println("<script language=javascript>");
    			out.println("\tfunction dm_print() {");
    			// The non-msie branch sets the iframe's src through its element id; the msie
    			// branch assigns location through the named frame.
    			if (notIe) {
    				out.println((new StringBuffer(
    						"\t\tdocument.getElementById( \"dm_printIFrame\" ).src = \""))
    						.append(escapeJs(printUrl)).append("\";").toString());
    			} else {
    				out.println((new StringBuffer(
    						"\t\tdocument.dm_printIFrame.location = \""))
    						.append(escapeJs(printUrl)).append("\";").toString());
    			}
    			out.println("\t}");// dm_print
    			out.println("</script>");
    			// Off-screen iframe that dm_print loads the print URL into.
    			out
    					.println("<iframe name=\"dm_printIFrame\" id=\"dm_printIFrame\" style=\"position:absolute;left:-100px;top:-100px\" width=50 height=50></iframe>");
                
                // Hidden iframes excelFrame, saveFrame and clearFrame serve as named targets for
                // client scripts.
                out.println("<div style='display:none'><iframe name='excelFrame' id='excelFrame'></iframe></div>");
                out.println("<div style='display:none'><iframe name='saveFrame' id='saveFrame'></iframe></div>");
                out.println("<div style='display:none'><iframe name='clearFrame' id='clearFrame'></iframe></div>");
            } catch (Throwable e) {
            	// Logs the failure, writes a failure line if the writer was obtained, then
            	// forwards to the error page. A JspTagException from forwarding is caught and
            	// logged by the outer handler, so rendering and forwarding errors are not thrown
            	// out of doStartTag.
            	Logger.error("error：", e);
            	if (out != null)
            		out.println("交叉分析失败！");
                forwardToErrorPage(e);
            }
        } catch (Throwable e1) {
            Logger.error("error：", e1);
        } finally {
        	// Runs on success and on failure: it logs the end with the same errId and calls
        	// release.
        	Logger.info("ID:"+errId+";  操作:结束执行交叉分析标签;");
            release();
        }
        // Every path returns SKIP_BODY, so any body placed inside the tag is never evaluated; the
        // tag writes all of its output itself.
        return SKIP_BODY;
    }

    /**
     * Returns a fixed string constant and touches no instance state.
     */
    public static String getCachedId() {
        return "__rq_olap__";
    }

    public String getChartType() {
        return chartType;
    }


    public String getDrillDetailPage() {
        return drillDetailPage;
    }

    public String getExceptionPage() {
        return exceptionPage;
    }

    public String getFilterStr() {
        return filterStr;
    }

    public String getHideEast() {
        return hideEast;
    }

    public String getHideNorth() {
        return hideNorth;
    }

    public String getHideWest() {
        return hideWest;
    }

    public String getMajFile() {
        return majFile;
    }

    public String getNeedFixedHeader() {
        return needFixedHeader;
    }

    public String getNeedSetMtx() {
        return needSetMtx;
    }

    public String getOlapId() {
        return olapId;
    }

    /**
     * Clears exceptionPage, majFile and olapId, while the other attribute fields keep their
     * values. doStartTag calls this in its finally block, so a page relying on initDefaults gets
     * DMServlet.exceptionPage again on the next run.
     */
    public void release() {
        exceptionPage = null;
        majFile = null;
        olapId = null;
    }


    public void setChartParams(String s) {
        chartParams = s;
    }

    public void setChartType(String s) {
        chartType = s;
    }




    public void setDrillDetailPage(String s) {
        drillDetailPage = s;
    }

    public void setExceptionPage(String s) {
        exceptionPage = s;
    }

    public void setFilterStr(String s) {
        filterStr = s;
    }

    public void setHideEast(String s) {
        hideEast = s;
    }

    public void setHideNorth(String s) {
        hideNorth = s;
    }

    public void setHideWest(String s) {
        hideWest = s;
    }

    public void setMajFile(String s) {
        majFile = s;
    }

    public void setNeedFixedHeader(String s) {
        needFixedHeader = s;
    }

    public void setNeedSetMtx(String s) {
        needSetMtx = s;
    }

    public void setOlapId(String s) {
        olapId = s;
    }
}
