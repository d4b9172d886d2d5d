/*
 * A report function that calculates another report, named by its first argument, and returns one
 * cell's value or several cells joined into a string. It reads that report's .raq definition,
 * opens a connection from data source "srbbfx", and carries the caller's macros and its date1 and
 * date2 parameters into the context. It then runs an Engine on that context. While the calculation
 * runs, the report code is held in the context's parameter map, so a nested call for the same code
 * returns false.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.resources.EngineMessage;
import com.ixbeto.base4.resources.MessageManager;
import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.expression.Function;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class QBCustomFunction extends Function{
	public Object calculate(Context ctx, boolean isInput) {
	 
	// All three arguments read below must be present.
	if (paramList.size() < 3) {  
		 MessageManager mm = EngineMessage.get();  
		 throw new ReportError("encrypt:" + mm.getMessage("function.missingParam"));
	}

	// The arguments are used through toString: the report code, a row number or a "start~end"
	// range, and a column number.
	String reportCode = paramList.get(0).toString();
	String rowNum = paramList.get(1).toString();
	String colNum = paramList.get(2).toString();

	Connection con = null;
	IDBManager dbMgr = null;
	DataSource dataSource = null;
	ReportDefine rd = null;
	IDataReader idr = null;
	try{
		dbMgr = DataManagerUtils.newDBManager();
		dataSource = dbMgr.getDataSource("srbbfx");
		dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
		idr =  IOManagerUtils.getReader();
		// The definition is read from the complex-report directory as that directory plus the code
		// plus ".raq".
		rd=(ReportDefine)ReportUtils.read(idr.getInputStream(NGRPathUtils.getComplexReportRaqFilePath()+reportCode+".raq"));
		con= dataSource.getConnection();
	}catch(Exception e){
		e.printStackTrace();
		// Any setup failure becomes a ReportError carrying the original message. The finally block
		// closes the reader and releases the manager on both paths.
		throw new ReportError(e.getMessage());
	}finally{
		if(idr!=null)idr.close();
		if(dbMgr!=null)dbMgr.release();
	}
	
	 
	/** 以下代码用以获取MacroMetaData，ParamMetaData对象，
	 * 使之与父报表中相同的参数相对应。
	 */
	MacroMetaData mmd = rd.getMacroMetaData();
	ParamMetaData pmd = rd.getParamMetaData();
	// Missing metadata is replaced with empty objects, so the macro loop and the getParam calls
	// below need no null checks.
	if (mmd == null)
	{ 
		mmd = new MacroMetaData();
	}
	if (pmd == null)
	{ 
		pmd = new ParamMetaData();
	}
	for (int i = 0; i < mmd.getMacroCount(); i++) {
	  // Each macro the included report declares is set in ctx to the value ctx already holds under
	  // that name.
	  ctx.setMacroValue(mmd.getMacro(i).getMacroName(), ctx.getMacroValue(mmd.getMacro(i).getMacroName()));
	}
	if(pmd.getParam("date1")!=null){
	  if(ctx.getParamValue("date1")!=null){
	   // A date parameter the included report declares gets the caller's value as a string, or ""
	   // when ctx has none.
	   pmd.getParam("date1").setValue(ctx.getParamValue("date1").toString());
	  }else{
	   pmd.getParam("date1").setValue("");
	  }
	}
	if(pmd.getParam("date2")!=null){
	  if(ctx.getParamValue("date2")!=null){
	   pmd.getParam("date2").setValue(ctx.getParamValue("date2").toString());
	  }else{
	   pmd.getParam("date2").setValue("");
	  }
	} 

	/** 以下代码将连接池中的连接存入ctx中，以数据源的名称为键名，这样当计算被包含报表时，就可以从
	 * ctx中取出连接，而不再需要重新连接数据库。
	 */
	ctx.setConnection("srbbfx", con);
	// The context's own map: getParamMap(true) is a copy whenever an initial context is set.
	Map map = ctx.getParamMap(false);
	// A report that includes itself, directly or through other reports, finds its own code here
	// and yields false instead of calculating again.
	if(map.containsKey(reportCode)){
	   return false;
	}else{
	   // 设置定义好的参数值
	   rd.setParamMetaData(pmd);
	   Engine engine = new Engine(rd, ctx);
	   // The report code is recorded in the map while the report is being calculated.
	   map.put(reportCode, reportCode);
	   IReport iReport;
	   try {
		   iReport = engine.calc();
	   } finally {
		   // The code is removed even when calc throws, so a failed calculation does not make
		   // later calls return false.
		   map.remove(reportCode);
	   }
	   
	   int startRow = 0;
	   int endRow = 0;

	   //可能会多行取值
	   if(rowNum.indexOf("~")!=-1){
		   String[] arr = rowNum.split("~");
		   startRow = Integer.parseInt(arr[0]);
		   endRow = Integer.parseInt(arr[1]);
		 
		   String result = "";
		   for(int i=startRow;i<endRow;i++){
			   // The column is passed as a short.
			   result += iReport.getCell(i, (short)Integer.parseInt(colNum)).getValue();
		   }
		   
		   return result;
	   }else{
		   // A single row returns the cell's value object unchanged, without converting it to a
		   // string.
		   return iReport.getCell(Integer.parseInt(rowNum), (short)Integer.parseInt(colNum)).getValue();
	   }
	}
	}
}
