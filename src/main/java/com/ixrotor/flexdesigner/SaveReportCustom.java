/*
 * Saves a designer ReportXML as a serialized ReportDefine2 through an IDataWriter. It first checks
 * that both target paths resolve inside the app root. It then records the saved name in a GBK text
 * file named after the main file with .raq replaced by .txt, as a semicolon-separated list. The
 * decoded file name is returned on success, and null on any failure.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SaveReportCustom extends SaveReport{
	//扩展自定义方法
	public String save(ReportXML report, String mainFile, String fileName,String appPath,String curmodel,String sys_docType,String filePath) {
		// Both names arrive Base64-encoded.
		mainFile = Base64Util.Base64Decode(mainFile);
		fileName = Base64Util.Base64Decode(fileName);

		// For example, "/main.raq" becomes "/main.txt".
		mainFile=mainFile.replace(".raq",".txt");

		IDataWriter dw=null;
		OutputStream os=null;
		ObjectOutputStream oos=null;
		try{
			Context ctx=new Context();

			// The check runs before anything is written, so an invalid path writes nothing.
			if(!isInsideAppPath(filePath+fileName) || !isInsideAppPath(filePath+mainFile)){
				throw new IOException("文件路径无效: "+filePath+fileName);
			}

			ReportDefine2 rd2=createRAQByReportXML(report,fileName,ctx);

			//将rd2实例序列化写出
			dw=IOManagerUtils.getWriter();
			os=dw.getOutputStream(filePath+fileName);
			oos=new ObjectOutputStream(os);
			oos.writeObject(rd2);
			// Each stream is closed in order and set to null so the finally block does not close
			// it again. The main-file list is updated only after the serialized report is fully
			// written.
			oos.close();
			oos=null;
			os.close();
			os=null;
			dw.close();
			dw=null;
			saveCommonQueryFiles(mainFile, filePath, fileName);

			return fileName;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(oos!=null) oos.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(os!=null) os.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(dw!=null) dw.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 判断相对于应用根目录的路径是否位于应用根目录之内
	 */
	private static boolean isInsideAppPath(String relativePath) throws IOException{
		// Canonical paths resolve ".." and symbolic links. The prefix includes a trailing
		// separator, so for a base "/app" a path under "/app2" is not accepted.
		File base=new File(PathUtils.getAppPhyPath()).getCanonicalFile();
		File target=new File(base,relativePath).getCanonicalFile();
		return target.equals(base) || target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath()+File.separator);
	}

	/**
	 * 生成公共查询文件
	 * @param mainName 主页面文件名
	 * @param filePath 文件路径
	 * @param subRaqName 子raq文件名称
	 */
	private static void saveCommonQueryFiles(String mainName,String filePath,String subRaqName){
		// The main file is written directly with java.io under the physical path, not through
		// IDataWriter.
		String phyPath=PathUtils.getAppPhyPath()+filePath;
		createFileIfAbsent(mainName,phyPath);
		appendSubRaqName(mainName,phyPath,subRaqName);
	}
	/**
	 * 创建主页面文件，如果不存在时
	 */
	private static void createFileIfAbsent(String mainName,String filePath){
		try{
			File newFile=new File(filePath+mainName);
			if(!newFile.exists()){
				newFile.createNewFile();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 将子raq文件名称附加到主页面中
	 */
	private static void appendSubRaqName(String mainName,String filePath,String subRaqName){
		String path=filePath+mainName;
		String fileContent=getFileContent(path);
		// A non-empty file that reads as "" means the read failed, so the method returns rather
		// than overwrite the file.
		if("".equals(fileContent) && new File(path).length()>0)
			return;
		// Wrapping both strings in ";" makes the match exact. For example, ";a.raq;b.raq;"
		// contains ";b.raq;", but not ";ab.raq;".
		if((";"+fileContent+";").contains(";"+subRaqName+";"))
			return;
		if(!"".equals(fileContent))
			fileContent+=";";
		fileContent+=subRaqName;

		BufferedWriter bw=null;
		try{
			// The whole file is rewritten with the updated list.
			FileOutputStream fos=new FileOutputStream(path);
			OutputStreamWriter osw = new OutputStreamWriter(fos,"GBK");
			bw = new BufferedWriter(osw);
			bw.write(fileContent);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(bw!=null)
					bw.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines are joined without separators, and "" is returned if the file cannot be read.
	 */
	public static String getFileContent(String filePath){
		InputStreamReader read = null;
		BufferedReader bufReader = null;
		String rlt = "";
		try{
			read = new InputStreamReader(new FileInputStream(filePath), "GBK");
			bufReader = new BufferedReader(read);
			String temp = "";
			while((temp=bufReader.readLine()) != null){
				rlt += temp;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(bufReader != null)
				try{
					bufReader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			if(read != null)
				try{
					read.close();
				}catch(IOException e){
					e.printStackTrace();
				}
		}
		return rlt;
	}
}
