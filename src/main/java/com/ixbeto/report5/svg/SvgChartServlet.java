/*
 * Serves chart files over HTTP, chosen by the action parameter. For getMapData it rewrites export
 * attributes on the root of an XML file below the application directory, saves the file, then
 * streams it after a UTF-8 byte order mark. For getSvgData it streams a file from the chart svg
 * folder, and for getPath it writes the application's base URL. Each getMapData read stamps the
 * file in the shared static tempFileMap, and a timer started in init deletes files whose stamp is
 * over ten minutes old.
 */
package com.ixbeto.report5.svg;

import com.ixbeto.mis2.util.FileUtils;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.FileInputStream;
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

public class SvgChartServlet extends HttpServlet {


	private static final long serialVersionUID = 9158725586773295041L;
	/**
	 * Values of the action parameter that handleRequest compares against; any other value writes
	 * nothing to the response.
	 */
	private static final String GET_MAP_DATA = "getMapData";
	private static final String GET_SVG_DATA = "getSvgData";
	private static final String GET_PATH = "getPath";

	
	private Timer timer = new Timer();
	/**
	 * Absolute path of each file served by getMapData, mapped to the millisecond time of its last
	 * read. Request threads write it while the timer thread scans it, and a concurrent map lets
	 * the scan remove entries mid-iteration.
	 */
	public static Map<String, Long> tempFileMap = new ConcurrentHashMap<String, Long>();
	

    /**
     * Takes the caller's simple class name from element 1 of a fresh stack trace, since element 0
     * is logInfo itself; calls from the timer task therefore log as SvgChartServlet$1. kk prints
     * hours 1 to 24.
     */
    private void logInfo(String info) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        String timePrefix = "[" + sdf.format(new java.util.Date()) + "]";
        Exception e = new Exception();
        StackTraceElement ste = e.getStackTrace()[1];
        String className = ste.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String infoPrefix = " " + className + " - ";
        Logger.debug(timePrefix + infoPrefix + info);
    }
	
	
	@Override
	public void init() throws ServletException {
		logInfo("初始化Servlet...启动临时文件列表定时删除器");
		//定时删除临时文件
		long timePeriod = 10 * 60 * 1000L;
		// First pass runs one second after init and then every ten minutes, with ten minutes also
		// as the idle limit. A file last read just after one pass is therefore removed up to about
		// twenty minutes later.
		timer.schedule(new TimerTask() {

			private void deleteTempFile(String filePath) {
				File file = new File(filePath);
				if(file.exists()) {
					file.delete();
				}
				SvgChartServlet.this.logInfo("临时文件[" + filePath + "]已删除！");
			}
			
			@Override
			public void run() {
				// Example: an entry stamped 1,000,000 is removed on the first pass after the clock
				// passes 1,600,000.
				long currentTime = System.currentTimeMillis();
				for(Map.Entry<String, Long> entry : tempFileMap.entrySet()) {
					//超过10分钟无人访问
					if(entry.getValue() + timePeriod < currentTime) {
						deleteTempFile(entry.getKey());
						tempFileMap.remove(entry.getKey());
					}
				}
			}
		}, 1000, 10 * 60 * 1000L);
	}
	

	@Override
	public void destroy() {
		super.destroy();
		// Stops the cleanup thread; files still listed in tempFileMap stay on disk.
		timer.cancel();
	}


	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// ServletException and IOException pass through unchanged after the stack trace is
		// printed; any other exception is wrapped in a ServletException. doPost does the same.
		try {
		    handleRequest(request, response);
		} catch (Exception ee) {
			ee.printStackTrace();
			if (ee instanceof ServletException) {
			    throw (ServletException)ee;
			}
			if (ee instanceof IOException) {
				throw (IOException)ee;
			}
			throw new ServletException(ee);
	     }
		
	}

	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
		    handleRequest(request, response);
		} catch (Exception ee) {
			ee.printStackTrace();
			if (ee instanceof ServletException) {
			    throw (ServletException)ee;
			}
			if (ee instanceof IOException) {
				throw (IOException)ee;
			}
			throw new ServletException(ee);
	     }
	}

	
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		String fileName = "";
		// The getMapData and getSvgData branches close this stream in their finally blocks, so
		// nothing more can be written to the response after them.
		OutputStream os = response.getOutputStream();
		if(action.equals(GET_MAP_DATA)) {
			// An empty decoded name throws a RuntimeException that reaches doGet or doPost and is
			// wrapped as a ServletException.
			fileName = Base64Util.Base64Decode("file", request);
			if(fileName == null || "".equals(fileName)) {
				throw new RuntimeException("没有指定文件名！");
			}
			InputStream is = null;
			try {
				//只允许读取应用目录下的文件
				String appPhyPath = PathUtils.getAppPhyPath();
				// The file the reader opens (a full path as it is, else below the app directory) must
				// lie strictly below the app directory. Appending the
				// separator rejects a sibling folder that shares the prefix, and rejects the app
				// directory itself.
				if(!new File(FileUtils.isFullPath(fileName) ? fileName : appPhyPath + fileName).getCanonicalPath().startsWith(new File(appPhyPath).getCanonicalPath() + File.separator)) {
					throw new IOException("非法文件名！");
				}
				//修改导出相关参数,重新生成配置文件
				updateExportParams(fileName ,request);
				is = IOManagerUtils.getReader().getInputStream(fileName);
				// Each read restarts the file's ten-minute idle period for the cleanup timer.
				tempFileMap.put(PathUtils.getAppPhyPath() + fileName, System.currentTimeMillis());
				logInfo("开始读取临时文件[" + fileName + "]...");
				os.write("\ufeff".getBytes("utf-8"));
				int c = 0;
				while ((c = is.read()) != -1) {
					os.write(c);
				}
				os.flush();
				logInfo("临时文件[" + fileName + "]读取完成！");
			} catch (Exception e) {
				e.printStackTrace();
				// Failures in this branch, including a rejected path, become status 500 only while
				// headers are unsent; after a flush the response simply ends.
				if(!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}finally {
				if(os != null) {
					os.close();
				}
				if(is != null) {
					is.close();
				}
			}
		}else if (action.equals(GET_SVG_DATA)) {
			writeSvgData(os, request, response);
		}else if(action.equals(GET_PATH)) {
			String path = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
			os.write(path.getBytes());
		}
	}

	
	/**
	 * Streams a file from Charts/svg below the SWF path, named by the Base64-decoded svgFileName.
	 * The canonical path must lie strictly below that folder, so a name such as ../x.svg is
	 * answered with status 500.
	 */
	private void writeSvgData(OutputStream os, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String svgFileName = Base64Util.Base64Decode("svgFileName", request);
		if(svgFileName == null || "".equals(svgFileName)) {
			throw new RuntimeException("没有指定文件名！");
		}
		String svgDirPath = PathUtils.getAppPhyPath() + NGRPathUtils.getSWFPath() + "/Charts/svg/";
		String filePath = svgDirPath + svgFileName;
		InputStream is = null;
		try {
			//只允许读取svg目录下的文件
			if(!new File(filePath).getCanonicalPath().startsWith(new File(svgDirPath).getCanonicalPath() + File.separator)) {
				throw new IOException("非法文件名！");
			}
			is = new FileInputStream(filePath);
			int c = 0;
			while((c = is.read())!= -1) {
				os.write(c);
			}
		} catch (Exception ex) {
            System.out.println(ex.getMessage());
            if(!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
        	if(os != null) {
        		os.close();
        	}
        	if(is != null) {
        		is.close();
        	}
        }
	}
	
	
	/**
	 * Reads the file through the same reader getMapData streams from, with external entities off.
	 * It replaces six root attributes and writes the document back via saveDocument. exportHandler
	 * always points at DirectPrintServlet over http, built from the request's server name, port
	 * and context path.
	 */
	private void updateExportParams(String fileName, HttpServletRequest request) throws Exception {
		//读取配置文件
		InputStream is = IOManagerUtils.getReader().getInputStream(fileName);
		SAXBuilder sb = new SAXBuilder();
		//不解析外部实体
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		try {
			doc = sb.build(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		Element root = doc.getRootElement();
		//需要添加/修改的属性名
		String[] paramsNameArray = new String[] {"exportEnabled", "exportAtClient", "exportShowMenuItem", "exportHandler", "exportAction", "exportCallback"};
		//属性值
		String[] paramsValueArray = new String[] {"1", "0", "0", "http://" + request.getServerName() + ":" + request.getServerPort() + ""+ request.getContextPath() +"/DirectPrintServlet", "save", "fcExportCallback"};
		// The two arrays pair by index and must keep equal length; removing an existing attribute
		// first leaves each name with exactly the value listed.
		for(int i = 0; i < paramsNameArray.length; i++) {
			if(root.getAttribute(paramsNameArray[i]) != null) {
				root.removeAttribute(paramsNameArray[i]);
			}
			Attribute attribute = new Attribute(paramsNameArray[i], paramsValueArray[i]);
			root.setAttribute(attribute);
		}
		//保存xml
		saveDocument(root, fileName);
	}
	
	
	/**
	 * Writes the whole document owning root as pretty-printed UTF-8. Failures are printed and
	 * rethrown, so getMapData stops before streaming, and both stream and writer are closed in
	 * finally.
	 */
	private void saveDocument(Element root, String fileName) throws Exception {
		IDataWriter idw = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			os = idw.getOutputStream(fileName);
			String encodeing = "UTF-8";
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setEncoding(encodeing));
			outputter.output(root.getDocument(), os);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			if(os != null) {
				os.close();
			}
			idw.close();
		}
	}

}
