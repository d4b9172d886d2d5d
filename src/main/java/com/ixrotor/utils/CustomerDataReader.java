/*
 * Reads files for report display through the IDataReader contract, resolving relative paths
 * against a root taken from the conf_customRoot setting. Every method resolves its path the same
 * way: on Windows a path that is not full gets the root prefixed, elsewhere a path that names no
 * existing file or directory does. Missing targets yield an empty list or null rather than an
 * exception.
 */
package com.ixrotor.utils;

import com.ixbeto.mis2.util.FileUtils;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报表展现的项目中，文件读取的类。
 * 文件路径，需要根据用户设置的路径为基础进行定位。
 *
 */
public class CustomerDataReader implements IDataReader {
	
	/**
	 * Directory prepended to relative paths by plain concatenation, so no separator is added
	 * between it and the path.
	 */
	private String customRoot;
	public CustomerDataReader(){
		String param = ReadConfInfo.getPropery("conf_customRoot");
		customRoot = param;
		String flag = "";
		// A value containing ; is read as flag;path: flag a selects the part after the ;, and any
		// other flag uses the application's physical path. Without ; the whole value is the root,
		// so a;/data/ gives /data/.
		if(param.indexOf(";")!=-1){
			flag = param.split(";")[0];
			if("a".equals(flag)){
				customRoot = param.split(";")[1];
			}else{
				customRoot = PathUtils.getAppPhyPath();
			}
		}
	}
	
	/**
	 * 获取路径下面的文件列表
	 */
	public List<String> getFileList(String path) {
		ArrayList<String> rlt = new ArrayList<String>();
		
		String os = System.getProperty("os.name");
		if(os!=null && os.startsWith("Windows")){
			if(!FileUtils.isFullPath(path)){
				path = customRoot + path;
			}
		}else{
			File file = new File(path);
			if(!file.isFile() && !file.isDirectory()){
				path = customRoot + path;
			}
		}
		// Only names of plain files are returned, not full paths; subdirectories are skipped, and
		// a path that is itself a file yields an empty list.
		File file = new File(path);
		try {
			if (!file.exists()) { // test whether dir exist:
				throw new FileNotFoundException("找不到文件目录！");
			} else if (file.isDirectory()) {
				 String[] filelist = file.list();
				 for (int i = 0; i < filelist.length; i++) {
					File readfile = new File(path+"/"+filelist[i]);
					if (!readfile.isDirectory()) {
						rlt.add(readfile.getName());
					}
				 }
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
		
		
		return rlt;
	}

	/**
	 * Nothing is held open between calls, so there is nothing to release.
	 */
	public void close() {
	}

	/**
	 * 获取读文件的输入流
	 */
	public InputStream getInputStream(String path) {
		InputStream rlt = null;
		try{
			String os = System.getProperty("os.name");
			if(os != null && os.startsWith("Windows")){
				//-- 如果是Windows，需要转换一下路径字符。
				path = path.replaceAll("\\\\", "/");
				path = path.replaceAll("//", "/");
				if(!FileUtils.isFullPath(path)){
					path = customRoot + path;
				}
				File file = new File(path);
				if(file.exists()){
				    // Returns null when no file exists; otherwise the caller owns the stream and
				    // must close it.
				    rlt = new FileInputStream(path);
				}
				
			}else{
				File file=new File(path);  
				if(!file.isFile() && !file.isDirectory()){
					path = customRoot + path;
					file = new File(path);
				}
				if(file.exists()){
				    rlt = new FileInputStream(path);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return rlt;
	}

	/**
	 * Resolves the path as getInputStream does, and returns null when the file does not exist or
	 * an error occurs.
	 */
	public Date getFileLastModifyTime(String filePath) {
		Date rlt = null;
		try{
			String os = System.getProperty("os.name");
			if(os != null && os.startsWith("Windows")){
				//-- 如果是Windows，需要转换一下路径字符。
				filePath = filePath.replaceAll("\\\\", "/");
				filePath = filePath.replaceAll("//", "/");
				if(!FileUtils.isFullPath(filePath)){
					filePath = customRoot + filePath;
				}
				File file = new File(filePath);
				if(file.exists()){
					rlt = new Date(file.lastModified());
			    }
			}else{
				File file = new File(filePath);
				if(!file.isFile() && !file.isDirectory()){
					filePath = customRoot + filePath;
				}
				file = new File(filePath);
				if(file.exists()){
					rlt = new Date(file.lastModified());
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return rlt;
	}

}
