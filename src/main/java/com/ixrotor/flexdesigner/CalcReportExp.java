/*
 * Evaluates one expression against a stored report definition and returns its value as text. calc
 * reads the definition through the IOManagerUtils reader. calcExp then appends a row holding the
 * expression, opens a connection per named data source, runs the Engine, reads the new last row
 * back and closes the connections. Results look like "[position]value", and failures are returned
 * as "error:" plus the exception message rather than thrown.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSourceManager;
import com.ixrotor.utils.IDataReader;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CalcReportExp {
	public String calc(String cellValue,String fileName, String appPath, String curmodel,String position){
		String result = "";

		Object obj = null;
		ReportDefine rd = null;
		try {
			IDataReader dataReader =IOManagerUtils.getReader();
			// Any read failure, including a name the reader cannot find, returns "error:" plus the
			// message before any calculation starts.
			obj = ReportUtils.read(dataReader.getInputStream(fileName));
		} catch (Exception ex) {
			ex.printStackTrace();
			return "error:"+ ex.getMessage();
		}

		if (obj != null && obj instanceof ReportDefine) {
			rd = (ReportDefine) obj;	
			result = calcExp(rd,cellValue,position);

		} else {
			// A file that reads as something other than a ReportDefine is only logged, and the
			// caller gets the empty string.
			System.out.println("此报表不存在!");
		}
		return result;
	}
	
	/**
	 * 获取工程名称
	 * @param appPath
	 * @return 工程名称
	 */
	private String getAppName(String appPath){
		if(appPath==null || appPath.indexOf("/")==-1){
			return "";
		}
		String[] pathItem = appPath.split("/");
		// Takes the second path segment. For example, "/demo/reports" splits into "", "demo" and
		// "reports", so the result is "demo".
		return pathItem[1];
	}
	
	/**
	 * 获取报表名称
	 * @param fileName
	 * @return
	 */
	private String getReportName(String fileName){
		if(fileName==null || fileName.indexOf("raq")==-1){
			return "";
		}
		int startPos = fileName.lastIndexOf("/");
		int endPos = fileName.lastIndexOf(".raq");
		// Returns the text between the last "/" and the last ".raq". For example, "dir/sales.raq"
		// gives "sales", and a name without "/" keeps everything before ".raq".
		return fileName.substring(startPos+1,endPos);
	}
	
	private String getInputProvider(Document doc,String curmodel){
		Element design = null;
		String readerClass="";
		try{
			// Any other model value, null included, reads complexDesign. A missing element or a
			// null document is caught below and gives "".
			if("freedom".equals(curmodel)){//自由表达模式
				design = doc.getRootElement().getChild("freeDesign");
			}else{//复杂表达模式
				design = doc.getRootElement().getChild("complexDesign");
			}
			readerClass = design.getChildText("inputProvider");
		}catch(Exception e){
			e.printStackTrace();
		}
		return readerClass;
	}
	
	/** 
	 * 建立一个Document
	 * @param rp 文件路径
	 * @return Document
	 */
	private Document buildDocument(String rp) {
		 // 读取要读取XML文件 
		 SAXBuilder sax = new SAXBuilder();
		 Document doc = null;
		 try {
		  	// SAXBuilder gets the path as a file URI. On any parse or I/O failure the result is
		  	// null, which callers must handle.
		  	doc = sax.build(new File(rp).toURI().toString());
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return doc;
	}
	
	/**
	 * 计算结果
	 * @param rd ReportDefine
	 * @param exp
	 * @return String
	 */
	private String calcExp(ReportDefine rd, String exp,String position) {
		//返回的结果
		String result = "["+position+"]";
		List<Connection> conns = new ArrayList<Connection>();
		try{
			// The new row is the last one, so getRowCount right after addRow addresses it, and the
			// Engine result is read from its last row the same way.
			rd.addRow();
			INormalCell inc = rd.getCell(rd.getRowCount(), (short) 1);
			IByteMap bm = new ByteMap();
			bm.put((byte) 40, exp);
			inc.setExpMap(bm);
			
			Context ctx = new Context();
			ctx.getInitCtx();
			DataSetMetaData dsmd = rd.getDataSetMetaData();
			DataSetConfig dsc;
			if (dsmd!=null){
				for (int i=0;i<dsmd.getDataSetConfigCount();i++){
					dsc = dsmd.getDataSetConfig(i);
					// Configs with a blank data source name get no connection. For each other
					// config, the stored password is passed through PwdUtils.encrypt before
					// connecting, and a failed connection is only logged. The name still becomes
					// the default, so the last non-blank config decides the default data source.
					if (!"".equals(dsc.getDataSourceName().trim())){
						DataSource dataSource=DataSourceManager.getDataSource(dsc.getDataSourceName().trim());
						dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
						try {
							Connection conn = dataSource.getConnection();
							if (conn != null) {
								conns.add(conn);
							}
							ctx.setConnection(dsc.getDataSourceName(), conn);
						} catch (Exception e) {
							e.printStackTrace();
						} 
						ctx.setDefDataSourceName(dsc.getDataSourceName());
					}
				}
			}
			
			Engine eng = new Engine(rd, ctx);
			IReport ir = eng.calc();
			
			INormalCell lastRowCell = ir.getCell(ir.getRowCount(), (short) 1);
			// With position "B5" and a computed value of 12, the result is "[B5]12". A null cell
			// value throws here and turns the whole result into an "error:" string.
			result += lastRowCell.getValue().toString();
		}catch(Exception e ){
			e.printStackTrace();
			result = "error:"+ e.getMessage();
		}finally{
			// Runs on success and on failure, so each connection opened above is closed. A close
			// error is logged and the remaining connections still close.
			for (Connection conn : conns){
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Standalone run against a fixed local file. It computes "C3+D3" with an empty context and no
	 * data source connections.
	 */
	public static void main(String[] args) {
		String reportFile = "d:\\自由999.raq";
		ReportDefine rd = null;
		try {
			rd = (ReportDefine) ReportUtils.read(reportFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rd.addRow();
		INormalCell inc = rd.getCell(rd.getRowCount(), (short) 1);
		IByteMap bm = new ByteMap();
		bm.put((byte) 40, "C3+D3");
		inc.setExpMap(bm);
		
		
		
		Context ctx = new Context();
		Engine eng = new Engine(rd, ctx);
		IReport ir = eng.calc();
		INormalCell lastRowCell = ir.getCell(ir.getRowCount(), (short) 1);
		System.out.println(lastRowCell.getValue());
	}

}
