/*
 * Builds HTML that embeds the Flash chart engine for one chart. The chart's command text is taken
 * from the Sequence, its "{appmap}" placeholders are replaced with the application URL prefix, and
 * the result is stored in GraphPool as UTF-8 bytes under a new id. The Flash movie receives the
 * board size, a DMServlet URL that returns those bytes by that id, and param3.
 */
package com.valtavan.web.view.web;

import com.valtavan.common.Logger;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.web.view.DMServlet;

import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class WebFlashGraph{
	 /**
    * 画图板的宽度,像素单位
    */
   private int param1;

   /**
    * 画图板的高度,像素单位
    */
   private int param2;
   private HttpServletRequest request;
   /**
    * 存放图表的参数 
    */
   private Sequence sequence;
   /**
    * Appended unchanged to the movie URL as its param3 query value.
    */
   private String param3;
   
   /**
    * 构造函数
    * @param param1 画图板的宽度,像素单位
    * @param param2 画图板的高度,像素单位
    * @param request HttpServletRequest
    * @param sequence 图表参数
    * @param param3 传给flash的第三个参数
    */
   public WebFlashGraph( int param1, int param2, HttpServletRequest request, Sequence sequence, String param3) throws Exception {
   	this.param1 = param1;
   	this.param2 = param2;
   	this.request = request;
   	this.sequence = sequence;
   	this.param3 = param3;
   }
   /**
    * 根据构造函数中获取到的参数，生成图表的HTML页面代码，使其不含[<html><body>]这样的标签。同时将图表命令存入GraphPool，
    * 供flash通过flashId加载。
    * @return String HTML代码
    * @throws Exception 
    */
   public String generateHtml() throws Exception {

   	StringBuffer sb = new StringBuffer();

   	String surl = DMServlet.getUrlPrefix(request);
   	String graphId = GraphPool.createParamsId();
   	
   	// The object fills its container; the pixel size reaches the movie only through param1 in its
   	// URL.
   	String strWidth = "100%";
   	String strHeight = "100%";
   	
   	String commands = sequence.toString();
   	commands = StringUtils.replace(commands, "{appmap}", surl);
   	Logger.debug("graph commands===" + commands);

   	GraphPool.put(graphId, commands.getBytes("UTF-8"));
   	// Action 20 with flashId fetches the stored bytes, and the time value makes each generated URL
   	// differ.
   	String bgurl =  surl + "/DMServlet?action=" + Integer.toString(20) + "&flashId=" + graphId + "&isdm=1&time=" + (new Date().getTime()) ;  			
   	// Encoded because this URL is nested as the param2 value in the movie URL, where its own "&"
   	// and "=" would otherwise split that query.
   	bgurl = URLEncoder.encode(bgurl);
   	sb
   	.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" id=Flex " + "width=" + strWidth + " height=" + strHeight);
   	sb.append(" codebase=\"http://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab\" style=\"z-index:1\">");
   	// The same movie URL appears in both the object param and the embed tag, so any change must be
   	// made to both.
   	sb.append("<param name='movie' value='" + surl + "/flashGraph/chartengine.swf?param1=" + param1 + "," + param2 + "&param2=" + bgurl + "&param3=" + param3 + "' />");
   	sb.append("<param name='quality' value='high' />");
   	sb.append("<param name='bgcolor' value='#ffffff' />");
   	sb.append("<param name='allowScriptAccess' value='sameDomain' />");
   	sb.append("<param name='wmode' value='opaque' />");
   	sb.append("<embed src='" + surl + "/flashGraph/chartengine.swf?param1=" + param1 + "," + param2 + "&param2=" + bgurl + "&param3=" + param3 + "' quality='high' bgcolor='#ffffff' wmode='opaque' ");
   	sb.append("width=" + strWidth + " height=" + strHeight + " name='Flex' align='middle' play='true' loop='false' quality='high' allowScriptAccess='sameDomain'");
   	sb.append("type='application/x-shockwave-flash' pluginspage='http://www.adobe.com/go/getflashplayer'></embed></object>");
   	return sb.toString();
   }

}
