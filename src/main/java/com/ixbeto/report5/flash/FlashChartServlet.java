/*
 * Serves a chart XML file, whose name comes Base64-encoded in the "file" request parameter, and
 * cleans such files up later. Each request resolves the name, rejects anything outside the
 * report-file directory and rewrites six export attributes on the XML root. It then streams the
 * file back with a UTF-8 byte order mark. Every read records the file's time in tempFileMap. A
 * timer started in init deletes files not read for ten minutes, and destroy cancels it. doGet and
 * doPost both delegate to processRequest.
 */
package com.ixbeto.report5.flash;

import com.ixbeto.mis2.util.FileUtils;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class FlashChartServlet extends HttpServlet {

	private static final long serialVersionUID = 9158725586773295041L;
	
	/**
	 * The timer thread runs the cleanup task until destroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * 存放临时文件路径和最近读取时间
	 */
	public static Map<String, Long> tempFileMap = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Frame 1 of a fresh stack trace is the caller, so the prefix names the calling class; calls
	 * from the cleanup task show the anonymous class name ending in "$1". The pattern "kk" prints
	 * hours as 1 to 24.
	 */
	private void logInfo(String info){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		String timePrefix = "[" + sdf.format(new Date()) + "]";
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[1];
		String className = ste.getClassName();
		className = className.substring(className.lastIndexOf(".")+1);
		String infoPrefix = " "+className+" - ";
		Logger.debug(timePrefix+infoPrefix+info);
	}
	
	@Override
	public void init() throws ServletException {
		logInfo("初始化Servlet...启动临时文件列表定时删除器");
		// Ten minutes in milliseconds (600000) serves both as the task period and as the retention
		// time.
		long timePeriod = 10 * 1000 * 60;
		timer.schedule(new TimerTask(){
			private void deleteTempFile(String filePath){
				IDataWriter writer = IOManagerUtils.getWriter();
				
				// 删除文件
				if (writer.fileExists(filePath)) {
					writer.deleteFile(filePath);
				}			
				writer.close();
				logInfo("临时文件["+filePath+"]已删除！");
			}
			
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				// ConcurrentHashMap lets entries be removed during this iteration without a
				// ConcurrentModificationException. A file read at time t is removed on the first
				// run after t + 600000, so it can remain for almost twenty minutes.
				for(Map.Entry<String, Long> entry : tempFileMap.entrySet()){
					// 超过保留时间的临时文件才删除
					if(entry.getValue() + timePeriod < currentTime ){
						deleteTempFile(entry.getKey());
						tempFileMap.remove(entry.getKey());
					}
				}
			}
		}, 1000, timePeriod);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		timer.cancel();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Most failures inside processRequest already become a 500 response there. This catch
		// mainly sees the missing-name exception and I/O errors outside that inner try, and wraps
		// non-servlet, non-I/O exceptions in ServletException.
		try {
			processRequest(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ServletException) {
				throw (ServletException) e;
			}else if(e instanceof IOException){
				throw (IOException) e;
			}else{
				throw new ServletException(e);
			}
		}	
 	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			processRequest(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ServletException) {
				throw (ServletException) e;
			}else if(e instanceof IOException){
				throw (IOException) e;
			}else{
				throw new ServletException(e);
			}
		}	
	}
	
	/**
	 * 获取XML临时文件读取并写入响应
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fileName = Base64Util.Base64Decode("file", request);
		if(fileName == null || "".equals(fileName)){
			throw new RuntimeException("没有指定文件名！");
		}
		InputStream is = null;
		OutputStream os = response.getOutputStream();
		
		IDataReader reader = null;
		IDataWriter writer = null;
		
		try {
			reader = IOManagerUtils.getReader();
			writer = IOManagerUtils.getWriter();
			
			// 只允许读取统计图XML文件目录下的文件
			if (!realFile(fileName).getCanonicalPath().startsWith(
					realFile(NGRPathUtils.getComplexReportRaqFilePath()).getCanonicalPath() + File.separator)) {
				throw new RuntimeException("非法文件名！");
			}
			
			// 更新图表导出相关设置
			updateChartXml(fileName,request);
			
			logInfo("临时文件路径：" + fileName);
			
			if(!writer.fileExists(fileName)){
				throw new RuntimeException("找不到目标文件！");
			}
			
			// Stamps the read time so the cleanup task keeps the file for another ten minutes.
			tempFileMap.put(fileName,System.currentTimeMillis());
			logInfo("开始读取临时文件["+fileName+"]...");
			is = reader.getInputStream(fileName);
			
			// These are the bytes EF BB BF, written before the file content so clients read it as
			// UTF-8.
			os.write("\ufeff".getBytes("utf-8")); // 写入UTF-8的BOM
			int c = 0;
			// Copies one byte at a time from the stream to the response.
			while ((c = is.read()) != -1) {
				os.write(c);
			}
			
			logInfo("临时文件["+fileName+"]读取完成！");
			
		} catch (Exception e) {
			logInfo("[Exception][FlashChartServlet]"+e.getMessage());
			// Once bytes have been sent the status can no longer change, so an error after that
			// point is only logged.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * 读写文件时的真实文件：应用内的相对路径以应用物理路径为基础，完整路径原样
	 */
	private static File realFile(String path) {
		String appPath = PathUtils.getAppPhyPath();
		return new File(appPath == null || FileUtils.isFullPath(path) ? path : appPath + "/" + path.replace('\\', '/'));
	}

	/**
	 * 更新XML参数
	 * @param fileName
	 * @param request 
	 */
	private void updateChartXml(String fileName, HttpServletRequest request) throws Exception {
		InputStream is = null;
		IDataReader reader = null;
		try {
			reader = IOManagerUtils.getReader();
			is = reader.getInputStream(fileName);
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(is);
			Element root = doc.getRootElement();
	
			String[] paramsNameArray = { "exportEnabled", "exportAtClient", "exportShowMenuItem",
					"exportHandler", "exportAction", "exportCallback" };
			String[] paramsValueArray = { "1", "0", "0",
					"http://" + request.getServerName() + ":" + request.getServerPort() + ""
							+ request.getContextPath() + "/DirectPrintServlet", "save",
					"fcExportCallback" };
			
			for (int i = 0; i < paramsNameArray.length; i++) {
				if (root.getAttribute(paramsNameArray[i]) != null) {
					root.removeAttribute(paramsNameArray[i]);
				}
				Attribute a = new Attribute(paramsNameArray[i], paramsValueArray[i]);
	
				root.setAttribute(a);
			}
	
			// Writes the whole document back over the same file, so the attribute changes persist
			// for later reads.
			writeXml(root,fileName);
		} finally {
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * 写入XML文件
	 * @param root
	 * @param fileName 
	 * @throws Exception 
	 */
	private void writeXml(Element root, String fileName) throws Exception {
		IDataWriter idw = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			os = idw.getOutputStream(fileName);
			String encodeing = "UTF-8";
			// Pretty-prints the XML and declares UTF-8 as its encoding.
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setEncoding(encodeing));
			outputter.output(root.getDocument(), os);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (os != null) {
				os.close();
			}
			if (idw != null) {
				idw.close();
			}
		}
	}
}
