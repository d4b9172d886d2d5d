/*
 * Loads report definitions for the designer and formats cell values. Excel workbooks become one
 * ReportXML array per sheet: .xlsx files go through Excel2007Importer and all other files through
 * ExcelImporter. Stored .raq files are read through an IDataReader and converted by
 * DesignerUtils.genReportDefineXML. readReport and readOpenReport differ only in the reader they
 * use and in how they prepare the path; both delegate to getReportDefineXML, which adds a
 * commonQuery custom property from a sibling _arg.json file when the report has none. Most
 * failures are printed and give an empty list or null, but read errors in getReportDefineXML are
 * rethrown as RuntimeException and reach the caller.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.report4.ide.ExcelImporter;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.util.ReportUtils;
import com.ixbeto.report4.view.excel2007.Excel2007Importer;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.SheetVO;
import com.ixrotor.ngr.data.DataSetSelectDataLimitsUtil;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.ISelectDataLimits;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.SampleDataReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

public class ReadReportFile {

	/**
	 * 读取、解析Excel文件
	 * @param fileName excel文件名
	 * @return 所有表格的对象
	 */
	public List<ReportXML[]> importEXCEL(String fileName,String raqPath,String userID){

		// If an exception occurs, the sheets converted before it are still returned, so an
		// unreadable file yields an empty list.
		List<ReportXML[]> sheetsList=new ArrayList<ReportXML[]>();
		ReportXML[] reports=null;
		// The app path, the import directory and the file name are joined as they are, with no
		// separator added.
		String result=PathUtils.getAppPhyPath()+NGRPathUtils.getImportExcel()+fileName;
		File file = new File(result);

		FileInputStream fis =null;
		try{
			fis = new FileInputStream(file);

			// The suffix test is case-sensitive, so a name ending in ".XLSX" is handled by the
			// older ExcelImporter.
			if(result.endsWith(".xlsx")){ //xlsx
				Excel2007Importer ei = new Excel2007Importer(fis);
				ei.setFormulaAsExp(true);
				ei.setExportRichText(true);
				String[]  sheetNames=ei.getSheetNames();
				for(int i = 0;i < ei.getReportCount();i++){
					IReport ireport = ei.getReport(i);
					// The sheet name is taken by report index, so the importer is expected to
					// return names in the same order as its reports.
					String sheetName=sheetNames[i];

					reports = DesignerUtils.genReportDefineXML((ReportDefine)ireport,userID,fileName);
					if(reports!=null){
						// Only the first element of the array is tagged, and any existing notes
						// are kept as a prefix; for example, notes "abc" become "abcfromExcel".
						String notes=reports[0].getNotes()==null?"":reports[0].getNotes();
						notes+="fromExcel";
						reports[0].setNotes(notes);

						SheetVO sheetVO=new SheetVO();
						sheetVO.setName(sheetName);
						sheetVO.setTitle(sheetName);
						// The id is 1-based and follows the sheet position, so sheet 0 gets
						// "item1". Sheets whose conversion returns null are skipped, which can
						// leave gaps in the numbering.
						sheetVO.setHtmlID("item"+(i+1));
						reports[0].setSheet(sheetVO);

						sheetsList.add(reports);
					}
				}
			}else{ //xls
				// This branch handles every non-.xlsx file the same way as the branch above.
				ExcelImporter ei = new ExcelImporter(fis);
				ei.setFormulaAsExp(true);
				ei.setExportRichText(true);
				String[]  sheetNames=ei.getSheetNames();
				for(int i = 0;i < ei.getReportCount();i++){
					IReport ireport = ei.getReport(i);
					String sheetName=sheetNames[i];

					reports = DesignerUtils.genReportDefineXML((ReportDefine)ireport,userID,fileName);
					if(reports!=null){
						String notes=reports[0].getNotes()==null?"":reports[0].getNotes();
						notes+="fromExcel";
						reports[0].setNotes(notes);

						SheetVO sheetVO=new SheetVO();
						sheetVO.setName(sheetName);
						sheetVO.setTitle(sheetName);
						sheetVO.setHtmlID("item"+(i+1));
						reports[0].setSheet(sheetVO);

						sheetsList.add(reports);
					}
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return sheetsList;
	}

	/**
	 *  依据报表提供的路径密文调出报表对象
	 * @param fileName 文件名
	 * @param userID 用户id
	 * @param appPath app绝对路径
	 * @param curmodel 所属
	 * @param sys_docType 系统文件
	 * @param filePath 路径
	 * @return 解析读出后的对象
	 */
	public ReportXML[] readReport(String fileName,String userID,String appPath,String curmodel,String sys_docType,String filePath) {
		ReportXML[] reports=null;

		IDataReader dataReader=null;
		try{
			// The configured reader is used, and filePath is passed on unchanged.
			dataReader = IOManagerUtils.getReader();

			reports=getReportDefineXML(fileName,userID,appPath,curmodel,sys_docType,filePath,dataReader);

		}catch(RuntimeException ex){
			// A RuntimeException from getReportDefineXML is passed on; checked exceptions are only
			// printed, and the method then returns null.
			throw ex;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(dataReader!=null) dataReader.close();
		}

		return reports;
	}

	/**
	 * 读取报表对象
	 * @param fileName
	 * @param userID
	 * @param appPath
	 * @param curmodel
	 * @param sys_docType
	 * @param filePath
	 * @return
	 */
	public ReportXML[] readOpenReport(String fileName,String userID,String appPath,String curmodel,String sys_docType,String filePath) {
		ReportXML[] reports=null;

		IDataReader dataReader=null;
		try{
			// A SampleDataReader is used instead of the configured reader.
			dataReader = new SampleDataReader();

			// Backslashes become forward slashes first. The app path is then removed by a literal
			// substring match, so it is stripped only where it matches the normalised path
			// exactly.
			filePath = filePath.replaceAll("\\\\","/");
			filePath = filePath.replace(PathUtils.getAppPhyPath(), "");
			reports = getReportDefineXML(fileName,userID,appPath,curmodel,sys_docType,filePath,dataReader);
		}catch(RuntimeException ex){
			throw ex;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			//数据传输完成之后关闭reader
			if(dataReader!=null) dataReader.close();
		}

		return reports;
	}

	/**
	 * fileName arrives Base64-encoded. It is decoded and normalised to "/name.raq"; for example, a
	 * decoded "sales" becomes "/sales.raq". A null stream from the reader means a new report, and
	 * null is returned.
	 */
	public ReportXML[] getReportDefineXML(String fileName,String userID,String appPath,String curmodel,String sys_docType,String filePath,IDataReader dataReader){
		fileName =Base64Util.Base64Decode(fileName);
		// The special value "combineFree" is replaced by the configured combined-freedom path.
		if("combineFree".equals(filePath)){
			filePath=NGRPathUtils.getCombinFreedomRaqFilePath();
		}
		Object obj=null;
		ReportXML[] reports=null;
		try{
			fileName = fileName.endsWith(".raq") ? fileName : fileName+".raq";
			fileName = fileName.startsWith("/") ? fileName : "/"+fileName;
			InputStream in = dataReader.getInputStream(filePath+fileName);
			// No file: a new report. A file that cannot be read is an error.
			if(in != null){
				try{
					obj = ReportUtils.read(in);
				}finally{
					in.close();
				}
			}
			// The reader is closed here, and the callers close it again in their finally blocks.
			dataReader.close();
		}catch(Exception ex){
			ex.printStackTrace();
			// Wrapping the exception lets callers tell a read failure apart from a missing file,
			// which returns null.
			throw new RuntimeException(ex);
		}
		if(obj!=null){
			// Only a ReportDefine is converted; any other object only prints a message and returns
			// null.
			if(obj instanceof ReportDefine){
				// 针对公共查询格式报表，添加公共查询的配置信息
				addCommonQueryProperty(fileName, filePath, obj);
				reports = DesignerUtils.genReportDefineXML((ReportDefine)obj,userID,fileName);
			}else{
				System.out.println("既不是RAQ文件，也不是RAT文件");
			}
		}else{
			System.out.println("新建"+curmodel+"报表:"+fileName);
		}

		return reports;
	}

	/**
	 * 报表未带公共查询配置时，读取对应的_arg.json内容写入自定义属性commonQuery
	 * @param fileName
	 * @param filePath
	 * @param obj
	 */
	private void addCommonQueryProperty(String fileName, String filePath,
			Object obj) {
		// An existing commonQuery value is kept. If no JSON file exists, the report is left
		// untouched and no empty map is created.
		ReportDefine tempRd = (ReportDefine) obj;
		if (tempRd.getCustomProperties() == null || tempRd.getCustomProperties().get("commonQuery") == null) {
			String tempContent = readCommonQueryContent(filePath, fileName);
			if(tempContent ==null){
				return;
			}
			if(tempRd.getCustomProperties() ==null){
				tempRd.setCustomProperties(new HashMap<String,String>());
			}
			tempRd.getCustomProperties().put("commonQuery",tempContent);
		}
	}

	public String readGraphDBDTemplateFile(String path) {
		IReadFileInterface read = ReadFileFactory.getReadFileClass(ReadFileFactory.ReadFileForDBDGraphTemplate);
		// The factory supplies the reader, and the result of readFile is returned through
		// toString.
		return read.readFile(path).toString();
	}
	/**
	 * 读取公共查询的配置文件，文件名为主文件名去掉.raq后加上_arg.json
	 * @param filePath
	 * @param fileName
	 * @return 文件内容，文件不存在时为null
	 */
	private String readCommonQueryContent(String filePath,String fileName){
		// For example, "/sales.raq" becomes "/sales_arg.json". The call removes every ".raq" in
		// the name, not just the suffix.
		String jsonFileName=fileName.replace(".raq","")+"_arg.json";
		boolean fileExist=false;
		IDataWriter writerJSON=null;
		String Content=null;
		try{
			// Existence is checked through a writer. Any failure leaves fileExist false, so null
			// is returned.
			writerJSON=IOManagerUtils.getWriter();
			fileExist=writerJSON.fileExists(filePath+jsonFileName);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(writerJSON!=null)
				writerJSON.close();
		}
		if(fileExist){
			Content=readFileContent(filePath+jsonFileName);
		}
		return Content;
	}

	public Boolean selectDataSource() {
		// This method and deletAndChange both delegate to the configured ISelectDataLimits.
		ISelectDataLimits is = DataSetSelectDataLimitsUtil.getSelectDataLimitsClass();
		return is.selectDataSource();
	}

	public Boolean deletAndChange() {
		ISelectDataLimits is = DataSetSelectDataLimitsUtil.getSelectDataLimitsClass();
		return is.deletAndChange();
	}
	private String readFileContent(String filepath){
		BufferedReader bufReader=null;
		// Lines are joined without separators, so line breaks are dropped. On a failure, whatever
		// was read so far is returned.
		String rlt="";
		IDataReader reader = null;
		try{
			reader = IOManagerUtils.getReader();
			bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath),"UTF-8"));
			String temp = "";
			while((temp=bufReader.readLine()) != null){
				rlt +=temp ;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (bufReader!=null)
				try
				{
					bufReader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			reader.close();
		}
		return rlt;
	}

	public ReportXML[] computeReport(String userid){
		// 首先从session中获取报表内容
		HttpSession session = RequestUtil.getRequest().getSession();
		String reportContent = (String)session.getAttribute("combineReportContent");
		return null;
	}

	// 获取单元格格式化后的值，只支持格式化日期字符串和含# 0 .%等格式的值
	public String calcFormatResult(String content,String format,String type){
		// Types "2", "3" and "4" parse content with a fixed date or time pattern and then apply
		// format. Every other type parses a double and applies DecimalFormat. Any parse error
		// returns "". For example, ("0.12", "#0.00%") gives "12.00%".
		String result = "";
		try{
			if("2".equals(type)){//日期
				SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dateformat = new SimpleDateFormat(format);
				result = dateformat.format(parseFormat.parse(content));
			}else if("3".equals(type)){//时间
				SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat dateformat = new SimpleDateFormat(format);
				result = dateformat.format(parseFormat.parse(content));
			}else if("4".equals(type)){//日期+时间
				SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat dateformat = new SimpleDateFormat(format);
				result = dateformat.format(parseFormat.parse(content));
			}else {
				DecimalFormat df = new DecimalFormat(format);
				result= df.format(Double.parseDouble(content));
			}
		}catch(Exception e){
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Prints sample results for each formatting branch.
	 */
	public static void main(String[] args){
		ReadReportFile rrf = new ReadReportFile();
		System.out.println(rrf.calcFormatResult("1900-01-01","yyyy年MM月-dd日","2"));
		System.out.println(rrf.calcFormatResult("09:01:05","HH点mm时ss分","3"));
		System.out.println(rrf.calcFormatResult("1900-01-01 09:01:05","yyyy年MM月-dd日==HH点mm时ss分","4"));
		System.out.println(rrf.calcFormatResult("12.34","$#0.000","6"));
		System.out.println(rrf.calcFormatResult("0.12","#0.00%","6"));
		System.out.println(rrf.calcFormatResult("1200","00.###E0","6"));
	}
}
