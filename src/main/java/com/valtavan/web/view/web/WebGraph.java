package com.valtavan.web.view.web;

import com.valtavan.common.ImageUtils;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.web.view.DMServlet;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.swing.ImageIcon;

public class WebGraph {
	private Context context;
	private int width;
	private int height;
	private HttpServletRequest request;
	/**
     * 存放图表的位图二进制数据
     */
    private byte[] imageData;

    /**
     * 用于显示图形的热区信息，格式为map标签中的areaN节点。
     * 可以包括标签：{appmap}，用于生成应用的绝对路径。
     */
    private String areas = "";
    
   /**
    * 构造函数
    * @param width 画图板的宽度,像素单位
    * @param height 画图板的高度,像素单位
    * @param request HttpServletRequest
    * @param imageData 存放图表的位图二进制数据
    * @param areas 用于显示图形的热区信息
    * @throws Exception
    */
   public WebGraph( int width, int height, HttpServletRequest request, byte[] imageData, String areas) throws Exception {
   	this.width = width;
   	this.height = height;
   	this.request = request;
   	this.imageData = imageData;
   	this.areas = areas;

   }

   
   
   /**
    * 将图形轮廓展平为多边形，返回以逗号分隔的坐标串
    */
   private String shapeToCoords (final Shape shape) {
   	final StringBuffer coords = new StringBuffer();
   		//polygon
   		final PathIterator flat = shape.getPathIterator(null, 3.0D);

   		if (flat instanceof FlatteningPathIterator) {
   			final FlatteningPathIterator iter = (FlatteningPathIterator) flat;
   			final float[] pts = new float[6];

   			while (!iter.isDone()) {
   				iter.currentSegment(pts);

   				if (coords.length() > 0) {
   					coords.append(",");
   				}

   				coords.append(((int) pts[0]) + "," + ((int) pts[1]));
   				iter.next();
   			}
   		}

   	return coords.toString();
   }

   
   
   /**
    * 根据构造函数中获取到的参数，生成图表的HTML页面代码，使其不含[<html><body>]这样的标签。同时将根据设定的参数，在服务端生成
    * 相应的JPEG图表。
    * @return String HTML代码
    * @throws Exception 
    */
   public String generateHtml() throws Exception {

   	StringBuffer html = new StringBuffer();
       //创建Image对象
       Image image = new ImageIcon(this.imageData).getImage();
      String surl = DMServlet.getUrlPrefix(request);
      String appname = request.getContextPath();
      
      String graphId = GraphPool.createParamsId();
      
      GraphPool.put(graphId, ImageUtils.writeJPEG(toBufferedImage(image)));
      
      String strWidth = "100%";
      String strHeight = "100%";
      
      html.append("<img src=\"" + surl + "/DMServlet?action=" + Integer.toString(20)
      		    +"&graphId=" + graphId + "&t=" + System.currentTimeMillis() 
      		    + "\" width=\'" + strWidth + "\' height=\'" + strHeight + "\'"
      		    + " style=\'border:0;\' usemap=\"#" + graphId + "\" ismap>\n");
      
      if(areas!=null && areas.length()>0){
      	
         html.append("<map name=\"" + graphId + "\">\n");
         
         areas = StringUtils.replace(areas, "{appmap}", appname);
      	 String[] astrs = areas.split("\"");
      	 
      	 StringBuffer areasBuffer = new StringBuffer();
         for(int ii=0;ii<astrs.length;ii++){
         	if(ii>0){
         		areasBuffer.append("\"");
         	}
         	if(astrs[ii].indexOf("href=")>=0){
         		areasBuffer.append(astrs[ii]);
         		areasBuffer.append("\"javascript:link('");
               areasBuffer.append(astrs[ii+1]);
               areasBuffer.append("')");
               ii++;
         	}else{
         		areasBuffer.append(astrs[ii]);
         	}
         }
         html.append(areasBuffer.toString());
         html.append("</map>\n");

      }
   
   return html.toString();
   }

   public String generateXml( HttpServletRequest request) {

   	return null;
   }
   
   
   public static BufferedImage toBufferedImage(Image image) {
   	if (image instanceof BufferedImage) {
   		return (BufferedImage) image;
   	}

   	// This code ensures that all the pixels in the image are loaded
   	Image temp = new ImageIcon(image).getImage();

   	// Transparent pixels are not detected; the image is treated as opaque
   	boolean hasAlpha = false;	

   	// Create a buffered image with a format that's compatible with the
   	// screen
   	BufferedImage bimage = null;
   	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

   	try {
   		// Determine the type of transparency of the new buffered image
   		int transparency = Transparency.OPAQUE;

   		if (hasAlpha) {
   			transparency = Transparency.BITMASK;
   		}

   		// Create the buffered image
   		GraphicsDevice gs = ge.getDefaultScreenDevice();
   		GraphicsConfiguration gc = gs.getDefaultConfiguration();
   		bimage = gc.createCompatibleImage(temp.getWidth(null),
   				temp.getHeight(null), transparency);
   	} catch (HeadlessException e) {
   		// The system does not have a screen
   	}

   	if (bimage == null) {
   		// Create a buffered image using the default color model
   		int type = BufferedImage.TYPE_INT_RGB;

   		if (hasAlpha) {
   			type = BufferedImage.TYPE_INT_ARGB;
   		}

   		bimage = new BufferedImage(temp.getWidth(null), temp.getHeight(null),
   				type);
   	}

   	// Copy image to buffered image
   	Graphics g = bimage.createGraphics();

   	// Paint the image onto the buffered image
   	g.drawImage(temp, 0, 0, null);
   	g.dispose();

   	return bimage;
   }	
}
