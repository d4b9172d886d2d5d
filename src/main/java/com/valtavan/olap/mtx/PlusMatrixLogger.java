/*
 * Keeps accumulation progress in a properties file: the result file name, a finished flag, and a
 * cursor index per SQL keyed by its hash. Every write rewrites the whole file. Failures while
 * loading or saving are swallowed, so an unreadable file behaves as empty.
 */
package com.valtavan.olap.mtx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 独立出来的日志类
 * 
 */
public class PlusMatrixLogger {
	private Properties props;
	private File logFile;
	private final String fileKey = "FILE";
	private final String flagKey = "FLAG"; //true、false 
	private final String sqlKey = "SQL";
	
	public String getMsrFileName() {
		return props.getProperty(fileKey);
	}
	
	/**
	 * Callers must store with writeSqlCode(sql.hashCode(), ...) for this key to match; a missing
	 * entry gives -1.
	 */
	public int getSqlCursorIndex(String sql){
		String key = sqlKey+sql.hashCode();
		if(props.getProperty(key)==null){
			return -1;
		}else{
			return Integer.parseInt(props.getProperty(key));
		}		
	}
	
	/**
	 * Starts a fresh record, dropping any earlier SQL indices, and marks accumulation unfinished.
	 */
	public void init(String msrFileName) throws Exception {
		props = new Properties();
		props.setProperty(fileKey, msrFileName);
		props.setProperty(flagKey, "false");
		saveProps();
	}

	public boolean isPlusFinished() {		
		// With no flag, as for a new or missing file, accumulation counts as finished.
		if(props.getProperty(flagKey)==null){
			return true;
		}else{
			return Boolean.valueOf(props.getProperty(flagKey)).booleanValue();
		}
	}
	
	private void saveProps() {
		try (FileOutputStream fos = new FileOutputStream(logFile)) {
			props.store(fos, "");
		} catch (Exception ex) {

		}
	}

	//是否完成累加
	public void writePlusFlag(boolean finished) throws Exception {
		props.setProperty(flagKey, Boolean.toString(finished));
		saveProps();
	}

	//记录某个SQL对应的位置
	public void writeSqlCode(int sqlCode,int index) throws Exception{
		props.setProperty(sqlKey+sqlCode, index+"");
		saveProps();
	}

	public PlusMatrixLogger(String logFileName) {
			InputStream is = null;
			try {
				logFile = new File(logFileName);
				props = new Properties();
				is = new FileInputStream(logFile);
				props.load(is);
				is.close();
			} catch (Exception ex) {

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex1) {

					}
				}
			}
		}
}
