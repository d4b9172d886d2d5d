/*
 * Downloads one URL into a file under a directory, resuming from the length of any partial file
 * already there through an HTTP Range request. stop, called from another thread, ends a running
 * start between chunks; over records whether the whole body arrived. readTask and writeTask save
 * and restore the url, path and file triple so an interrupted download can be resumed later. main
 * runs this cycle once, stopping the download after four seconds.
 */
package com.valtavan.ide.manager.update;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	String url;
	String path;
	String file;
	/**
	 * Both flags are volatile because start runs on one thread while stop, and callers reading
	 * over, run on others.
	 */
	volatile boolean stop = false;
	volatile boolean over = false;
   public static void main(String args[]) throws Exception {
	  File f = new File("1.tsk");
      Downloader d = new Downloader();
      if(f.exists()){
      	System.out.println(f + " exists");
      	d.readTask(f);
      }else{
      	String url = "http://down.360safe.com/360compkill.exe";
		  String path = ".";
		  String file = "1.exe";
		  d.setProps(url, path, file);
      }
	      
      Thread t = new Thread(){
      	public void run(){
      		try{
      			d.start();
      		}catch(Exception e){
      			e.printStackTrace();
      		}
      	}
      };
      t.start();
      try{
      Thread.currentThread().sleep(4000);
      }catch (Exception ex){
      }
      d.stop();
      
      t.join();
      System.out.println("over: " + d.over);
      // An unfinished download keeps its task file for the next run; a finished one deletes it.
      if(!d.over){
      	d.writeTask(f);
      }else{
      	System.out.println(f + " delete");
      	f.delete();
      }
   }
   
   /**
    * Reads the three strings in the same order writeTask writes them; the casts fail if the file
    * holds anything else.
    */
   public void readTask(File taskFile) throws Exception{
   	ObjectInputStream ois  = null;
   	try{
   		ois = new ObjectInputStream(new FileInputStream(taskFile));
   		this.url = (String)ois.readObject();
   		this.path = (String)ois.readObject();
   		this.file = (String)ois.readObject();
   	}finally{
   		try{
   			ois.close();
   		}catch(Exception e){}
   	}
   }
   
   public void setProps(String url, String path, String file){
   	this.url = url;
   	this.path = path;
   	this.file = file;
   }
   
   /**
    * Runs synchronously and may block on the network, so a caller that needs to stop it must run
    * it on another thread.
    */
   public void start() throws Exception{
   	File f = new File(path, file);
   	long flen = 0;
   	if(f.exists() && f.isFile()){
   		flen = f.length();
   	}
   	
   	URL u = new URL(url);
   	HttpURLConnection conn = (HttpURLConnection)u.openConnection();
   	
   	// A length of -1 means the server reported none, so the skip check below cannot apply.
   	long clen = conn.getContentLength();
   	conn.disconnect();
   	
   	// For example, a 5000-byte local file with a reported length of 5000 is already complete, so
   	// no second request is made.
   	if(clen >= 0 && flen >= clen) {
   		over = true;
   		return;
   	}
   	
   	// Resume the download from the end of the partial local file
   	conn = (HttpURLConnection)u.openConnection();
   	// With 1000 local bytes and a length of 5000 this asks for bytes=1000-4999; with an unknown
   	// length it asks for bytes=1000- up to the end.
   	conn.setRequestProperty("Range", "bytes="+flen+"-"+(clen >= 0 ? String.valueOf(clen-1) : ""));
   	InputStream in = conn.getInputStream();
   	OutputStream out = null;
   	byte buf[] = new byte[4096];
   	int count = 0;
   	try{
   		// Appends only when the server answers 206 Partial Content. Any other success rewrites the
   		// file from the start, because the body then begins at byte 0.
   		out = new BufferedOutputStream(new FileOutputStream(f, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL));
	   	while(true){
	   		if(stop) {
	   			// The flag is cleared so the same instance can be started again.
	   			stop = false;
	   			break;
	   		}
	   		count = in.read(buf);
	   		if(count == -1){
	   			over = true;
	   			break;
	   		}
	   		out.write(buf,0,count);
	   	}
   	}finally{
   		if(out != null){
   			out.close();
   		}
   		in.close();
   		conn.disconnect();
   	}
   	
   }
   
   public void stop(){
   	stop = true;
   }
   public void writeTask(File taskFile) throws Exception{
   	ObjectOutputStream oos = null;
   	try{
   		oos = new ObjectOutputStream(new FileOutputStream(taskFile));
   		oos.writeObject(this.url);
   		oos.writeObject(this.path);
   		oos.writeObject(this.file);
   	}finally{
   		try{
   			oos.close();
   		}catch(Exception e){}
   	}
   }
}
