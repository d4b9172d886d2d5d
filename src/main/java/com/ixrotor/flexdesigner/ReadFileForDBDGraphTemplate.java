/*
 * Reads a UTF-8 text file into one string, ending each line with "\n". A path with no ':' is
 * resolved against the application directory.
 */
package com.ixrotor.flexdesigner;

import com.ixrotor.schedule.utils.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadFileForDBDGraphTemplate implements IReadFileInterface {
	
	public Object readFile(String path){
		StringBuffer rlt = new StringBuffer();
		File file = null;
		BufferedReader bufReader = null;
		InputStream is = null;
		try{
			// The application path is prefixed as it is, with no separator added, so a relative
			// path must begin with whatever separator that base needs.
			if(path.indexOf(":") == -1){//相对路径转为绝对路径
				path = PathUtils.getAppPhyPath() + path; 
			}
			file = new File(path);
			if(file.exists()){
				is = new FileInputStream(path);
			}else{
				// For a missing file this is thrown, and the catch below prints it. The method
				// then returns an empty string.
				throw new FileNotFoundException(path);
			}
			bufReader  = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String rowStr = null;
			while((rowStr = bufReader.readLine()) != null){
				if(rowStr != null){
					rlt.append(rowStr).append("\n");
				}
			}
			bufReader.close();
			if(is != null){
				is.close();
			}
		}catch(FileNotFoundException e){
			System.out.println("未找到该文件");
			e.printStackTrace();
		}catch(IOException e){
			System.out.println("读取文件异常");
			e.printStackTrace();
		}finally{
			// The streams were already closed on success, so these closes only matter when an
			// exception came first. Closing a closed stream again has no effect.
			try{
				if(bufReader != null){
					bufReader.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			try{
				if(is != null){
					is.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return rlt.toString();
	}
}
