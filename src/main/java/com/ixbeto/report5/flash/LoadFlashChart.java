/*
 * Maps a chart type string to its .swf file and returns an HTML div plus a script that builds a
 * FusionCharts object with the scaled size, XML URL and renderer choice. The script only builds
 * the chart when the document receives a 'loadFCGraph' event. The type constants are the strings
 * FlashChartUtil returns; any string without a branch raises ReportError. Both URLs are built from
 * the request returned by RequestUtil.getRequest(). Each call takes a new number from the static
 * DIV_SEQUENCE so generated ids differ between calls.
 */
package com.ixbeto.report5.flash;

import com.ixbeto.base4.util.ReportError;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;

import java.util.concurrent.atomic.AtomicLong;

public class LoadFlashChart {

	public static final String GRAPH_TYPE_COLUMN_2D = "Column2D";
	public static final String GRAPH_TYPE_COLUMN_3D = "Column3D";
	public static final String GRAPH_TYPE_MS_COLUMN_2D = "MSColumn2D";
	public static final String GRAPH_TYPE_MS_COLUMN_3D = "MSColumn3D";
	public static final String GRAPH_TYPE_SCROLLCOLUMN2D = "ScrollColumn2D";
	public static final String GRAPH_TYPE_STACKED_COLUMN_2D = "StackedColumn2D";
	public static final String GRAPH_TYPE_STACKED_COLUMN_3D = "StackedColumn3D";
	public static final String GRAPH_TYPE_BAR_2D = "Bar2D";
	public static final String GRAPH_TYPE_MS_BAR_2D = "MSBar2D";
	public static final String GRAPH_TYPE_MS_BAR_3D = "MSBar3D";
	public static final String GRAPH_TYPE_STACKED_BAR_2D = "StackedBar2D";
	public static final String GRAPH_TYPE_STACKED_BAR_3D = "StackedBar3D";
	public static final String GRAPH_TYPE_PIE_2D = "Pie2D";
	public static final String GRAPH_TYPE_PIE_3D = "Pie3D";
	public static final String GRAPH_TYPE_LINE = "Line";
	public static final String GRAPH_TYPE_MS_LINE = "MSLine";
	public static final String GRAPH_TYPE_AREA = "Area";
	public static final String GRAPH_TYPE_MS_AREA = "MSArea";
	public static final String GRAPH_TYPE_DUAL_Y = "MSColumn2DLineDY";
	public static final String GRAPH_TYPE_DUAL_Y_3D = "MSColumn3DLineDY";
	public static final String GRAPH_TYPE_DOUGHNUT_2D = "Doughnut2D";
	public static final String GRAPH_TYPE_DOUGHNUT_3D = "Doughnut3D";
	public static final String GRAPH_TYPE_SCATTER_2D = "Scatter";
	public static final String GRAPH_TYPE_SCL_3D = "StackedColumn3DLineDY";
	public static final String GRAPH_TYPE_MSC_2D = "MSStackedColumn2D";
	public static final String GRAPH_TYPE_SCL_2D = "StackedColumnLineFlash2D";
	public static final String GRAPH_TYPE_MSDY_2D = "MSCombiDY2D";
	public static final String GRAPH_TYPE_MSCL_2D = "MSStackedColumn2DLineDY";
	public static final String GRAPH_TYPE_SL_2D = "ScrollLine2D";
	public static final String GRAPH_TYPE_ANGULARGAUGE = "AngularGauge";
	public static final String GRAPH_TYPE_MARIMEKKO = "Marimekko";
	public static final String GRAPH_TYPE_BUBBLE = "Bubble";

	/**
	 * Atomic so concurrent calls in the same millisecond still get distinct div ids.
	 */
	private static final AtomicLong DIV_SEQUENCE = new AtomicLong();

	/*
	 * 生成加载FusionCharts统计图的HTML与脚本代码
	 */
	public static String calculateHTML(String graphType, String needExactFit, String xmlFile, int width, int height) {
		String swfFile = "";
		
		// Every constant has its own branch and the strings differ, so order does not matter. The
		// file name is not always type plus .swf: Area maps to Area2D.swf and
		// StackedColumnLineFlash2D to StackedColumn2DLine.swf.
		if(GRAPH_TYPE_MSC_2D.equals(graphType)) {
			swfFile = "MSStackedColumn2D.swf";
		}else if(GRAPH_TYPE_SCL_2D.equals(graphType)){
			swfFile = "StackedColumn2DLine.swf";
		}else if(GRAPH_TYPE_MSDY_2D.equals(graphType)){
			swfFile = "MSCombiDY2D.swf";
		}else if(GRAPH_TYPE_MSCL_2D.equals(graphType)){
			swfFile = "MSStackedColumn2DLineDY.swf";
		}else if(GRAPH_TYPE_COLUMN_2D.equals(graphType)){
			swfFile = "Column2D.swf";
		}else if(GRAPH_TYPE_COLUMN_3D.equals(graphType)){
			swfFile = "Column3D.swf";
		}else if (GRAPH_TYPE_MS_COLUMN_2D.equals(graphType)) {
			swfFile = "MSColumn2D.swf";
		}else if (GRAPH_TYPE_MS_COLUMN_3D.equals(graphType)) {
			swfFile = "MSColumn3D.swf";
		}else if (GRAPH_TYPE_STACKED_COLUMN_2D.equals(graphType)) {
			swfFile = "StackedColumn2D.swf";
		}else if (GRAPH_TYPE_STACKED_COLUMN_3D.equals(graphType)) {
			swfFile = "StackedColumn3D.swf";
		}else if (GRAPH_TYPE_BAR_2D.equals(graphType)) {
			swfFile = "Bar2D.swf";
		}else if (GRAPH_TYPE_MS_BAR_2D.equals(graphType)) {
			swfFile = "MSBar2D.swf";
		}else if (GRAPH_TYPE_MS_BAR_3D.equals(graphType)) {
			swfFile = "MSBar3D.swf";
		}else if (GRAPH_TYPE_STACKED_BAR_2D.equals(graphType)) {
			swfFile = "StackedBar2D.swf";
		}else if (GRAPH_TYPE_STACKED_BAR_3D.equals(graphType)) {
			swfFile = "StackedBar3D.swf";
		}else if (GRAPH_TYPE_PIE_2D.equals(graphType)) {
			swfFile = "Pie2D.swf";
		}else if (GRAPH_TYPE_PIE_3D.equals(graphType)) {
			swfFile = "Pie3D.swf";
		}else if (GRAPH_TYPE_LINE.equals(graphType)) {
			swfFile = "Line.swf";
		}else if(GRAPH_TYPE_SCATTER_2D.equals(graphType)){
			swfFile = "Scatter.swf";
		}else if (GRAPH_TYPE_MS_LINE.equals(graphType)) {
			swfFile = "MSLine.swf";
		}else if (GRAPH_TYPE_AREA.equals(graphType)) {
			swfFile = "Area2D.swf";
		}else if (GRAPH_TYPE_MS_AREA.equals(graphType)) {
			swfFile = "MSArea.swf";
		}else if (GRAPH_TYPE_DUAL_Y.equals(graphType)) {
			swfFile = "MSColumn2DLineDY.swf";
		}else if (GRAPH_TYPE_DUAL_Y_3D.equals(graphType)) {
			swfFile = "MSColumn3DLineDY.swf";
		}else if (GRAPH_TYPE_DOUGHNUT_2D.equals(graphType)) {
			swfFile = "Doughnut2D.swf";
		}else if (GRAPH_TYPE_DOUGHNUT_3D.equals(graphType)) {
			swfFile = "Doughnut3D.swf";
		}else if (GRAPH_TYPE_SCL_3D.equals(graphType)) {
			swfFile = "StackedColumn3DLineDY.swf";
		}
		else if (GRAPH_TYPE_SL_2D.equals(graphType)) {
			swfFile = GRAPH_TYPE_SL_2D + ".swf";
		}
		else if (GRAPH_TYPE_ANGULARGAUGE.equals(graphType)) {
			swfFile = GRAPH_TYPE_ANGULARGAUGE + ".swf";
		}
		else if (GRAPH_TYPE_SCROLLCOLUMN2D.equals(graphType)) {
			swfFile = GRAPH_TYPE_SCROLLCOLUMN2D + ".swf";
		}
		else if (GRAPH_TYPE_MARIMEKKO.equals(graphType)) {
			swfFile = GRAPH_TYPE_MARIMEKKO + ".swf";
		}
		else if (GRAPH_TYPE_BUBBLE.equals(graphType)) {
			swfFile = GRAPH_TYPE_BUBBLE + ".swf";
		}
		else {
			// A null graphType also lands here, since each test calls equals on a constant.
			throw new ReportError("统计图类型参数错误！");
		}

		swfFile = PathUtils.getRelativeJspUrl(RequestUtil.getRequest(), "/Charts/" + swfFile);
		// The XML path is passed to the servlet Base64-encoded as the file parameter.
		String xmlUrl = PathUtils.getRelativeUrl(RequestUtil.getRequest(), "/flashChartServlet?file=" + Base64Util.Base64Encode(xmlFile));

		// The server time in milliseconds plus a sequence number names both the div and the init
		// function, so each chart block gets its own function.
		String divId = "div" + String.valueOf(System.currentTimeMillis()) + "_" + DIV_SEQUENCE.incrementAndGet();
		String swfId = "";
		
		// xmlFile must contain "complex/" followed by a part with an underscore, or the indexing
		// throws. For ".../complex//sales_2.xml" the part after "complex/" is "/sales_2.xml"; the
		// leading slash is dropped, giving resName "sales" and swfId "rqChart_" plus the Base64 of
		// "sales_2.xml". Parts after a second underscore are dropped.
		String[] namesArray = xmlFile.split("complex/")[1].split("_");
		String resName = namesArray[0].startsWith("/") ? namesArray[0].substring(1, namesArray[0].length()) : namesArray[0];		
		swfId = "rqChart_" + Base64Util.Base64Encode(resName + "_" + namesArray[1]);
				
		StringBuffer htmlCode = new StringBuffer();
		htmlCode.append("<div id=\"" + divId + "\"></div>\n");
		htmlCode.append("<script language=\"javascript\">\n");
		// Captures the page's body onload handler when the script runs, and the init function
		// calls it before building the chart.
		htmlCode.append("	var _bodyOnLoadHandler = document.body.onload;\n");
		htmlCode.append("	function _initFlashChart"+divId+"(){\n");
		htmlCode.append("		if(_bodyOnLoadHandler) _bodyOnLoadHandler();\n");
		htmlCode.append("		var _divId= '"+divId+"';\n");
		// Appending the browser time gives each render a new chart id even when the same block
		// runs twice.
		htmlCode.append("		var _swfId= '"+swfId+"_' + new Date().getTime();\n");
		// Page-wide defaults when the page has not set them: scale 1 and an empty list of chart
		// ids.
		htmlCode.append("		if (typeof(scaleForFC)=='undefined')scaleForFC=1;\n");
		htmlCode.append("		if (typeof(gez_fusionChartsDivs)=='undefined')gez_fusionChartsDivs='';\n");
		// The chart is drawn at the scaled size; width 400 with scaleForFC 1.5 gives 600.
		htmlCode.append("		var widthForFC= scaleForFC*" + width +";\n");
		htmlCode.append("		var heightForFC= scaleForFC*" + height +";\n");
		// Chart ids accumulate as a semicolon-separated list, so two charts give "id1;id2".
		htmlCode.append("		if(gez_fusionChartsDivs==''){gez_fusionChartsDivs= _swfId;\n");

		htmlCode.append("		}else{\n");
		htmlCode.append("		gez_fusionChartsDivs += ';' + _swfId;}\n");
		
		htmlCode.append("		var _initWidth = " + width + ";\n");
		htmlCode.append("		var _initHeight = " + height + ";\n");

		// Switches the renderer only when GALLERY_RENDERER starts with javascript or flash,
		// ignoring case.
		htmlCode.append("		if(GALLERY_RENDERER && GALLERY_RENDERER.search(/javascript|flash/i)==0)  FusionCharts.setCurrentRenderer(GALLERY_RENDERER);\n");
		// Only the exact string "0" omits exactFit; any other value, null included, adds a white
		// background and exactFit.
		if ("0".equals(needExactFit)) {
			htmlCode.append("\t\tvar chart = new FusionCharts('" + swfFile + "',_swfId,widthForFC,heightForFC,'0','1')\n");
		} else {
			htmlCode.append("\t\tvar chart = new FusionCharts('" + swfFile + "',_swfId,widthForFC,heightForFC,'0','1','FFFFFF','exactFit')\n");
		}
		htmlCode.append("		chart.setXMLUrl('" + xmlUrl + "');\n");
		
		//返回数据为空时，统计图内显示提示信息“无数据”
		htmlCode.append("		chart.configure(\"ChartNoDataText\", \"无数据\"); ");

		htmlCode.append("		chart.render(_divId);\n");
		htmlCode.append("		chart.addEventListener(\"rendered\", fcRendered);\n");
		
		htmlCode.append("		widthForFC= '" + width + "';\n");
		htmlCode.append("		heightForFC= '" + height + "';\n");
		htmlCode.append("	}\n");
		// The init function is bound to the custom loadFCGraph event on the document, so the chart
		// appears only when that event is triggered.
		htmlCode.append("	$(document).bind('loadFCGraph', function(){_initFlashChart"+divId+"();});");
		htmlCode.append("</script>\n");

		return htmlCode.toString();
	}

}
