/*
 * Serves a drill-down chart for the cube model stored in the session under the olapId parameter.
 * It drills chart data from the model's config and the request. It then writes either a
 * flash-chart fragment at a fixed 650 by 630, or an image fragment with links whose size the width
 * and height parameters can override. Failures after this point are printed and answered with a
 * fixed error line.
 */
package com.valtavan.web.view.olap;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.web.view.web.WebFlashGraph;
import com.valtavan.web.view.web.WebGraph;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得交叉统计图
 *
 */
public class GraphLinkAction {

    public void service(HttpServletRequest in_,
    HttpServletResponse out_){
        // Set before getWriter so that the UTF-8 charset applies to the writer.
        out_.setContentType("text/xml;charset=UTF-8");
        PrintWriter out=null;
        try{
            out = out_.getWriter();
        }catch(IOException e){}
        try{

        String olapId=in_.getParameter("olapId");

        CubeModel model=(CubeModel)in_.getSession().getAttribute(olapId);
        // If no model is stored, the localized timeout text becomes the exception message, but the
        // client receives only the fixed error line.
        if(model==null){
            throw new Exception(OlapMsg.getMessage(in_,"timeout"));
        }
        BaseConfig config = model.getConfig();
        Context ctx = new Context();
        Sequence drawList = OlapChartUtils.drillChart(config, in_,ctx);
        if(config.isWebFlashChart()){
          WebFlashGraph wfc = new WebFlashGraph(650, 630, in_, drawList, "link");
          out.write(wfc.generateHtml());
        }else{
          StringBuffer linkBuffer = new StringBuffer();
          int width = 650,height = 630;
          String width_ = in_.getParameter("width");
          // A non-numeric width or height makes parseInt throw, which ends in the error line.
          if(width_!=null)
              width=Integer.parseInt(width_);

          String height_ = in_.getParameter("height");
          if(height_!=null)
              height=Integer.parseInt(height_);

          byte[] data;
          // This call returns the image bytes and fills linkBuffer; WebGraph receives both.
          data = OlapChartUtils.getImageBytesAndLink(drawList, linkBuffer, width,height);
          WebGraph wg = new WebGraph(width, height, in_, data, linkBuffer.toString());
          out.write(wg.generateHtml());
        }

        }catch(Exception e){
            e.printStackTrace();
            out.write("获得交叉详细统计图出错\n");
        }
    }
}
