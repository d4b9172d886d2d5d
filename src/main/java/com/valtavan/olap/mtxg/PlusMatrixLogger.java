/*
 * Keeps resume state for a matrix-adding run in a Java properties file: the source file name, a
 * finished flag and, for each SQL hash, a result cursor index. The constructor loads any existing
 * file, and init starts a fresh log. Each write method updates one key and rewrites the whole file
 * through save.
 */
package com.valtavan.olap.mtxg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 累加矩阵的续算日志。继承旧格式的日志，使两种格式的PlusMatrixThread都能使用，
 * 公开的方法全部在本类重写
 */
public class PlusMatrixLogger extends com.valtavan.olap.mtx.PlusMatrixLogger {

	private final String FILE_KEY = "FILE";
    private final String FLAG_KEY = "FLAG";
    private final String SQL_KEY  = "SQL";
    
	private Properties properties;
	private File logFile;
	
	public PlusMatrixLogger(String logFileName) {
        super(logFileName);
        InputStream is = null;
        // Load failures, such as a missing file, are swallowed and leave the properties empty, so
        // lookups return null, -1 or true.
        try{
            logFile = new File(logFileName);
            this.properties = new Properties();
            is = new FileInputStream(logFile);
            this.properties.load(is);
            is.close();
        } catch(Exception x){
        } finally{
        	if(is!=null){
        		try{
        			is.close();
        		}catch(IOException ioe){
        			
        		}
        	}
        }
    }
	
	public String getMsrFileName(){
		return properties.getProperty( FILE_KEY );
	}
	
	
    /**
     * 返回sql的结果集指针编号.
     * @param sql String
     * @return int
     */
	public int getSqlCursorIndex(String sql)
    {
        // Keys are SQL followed by the string's hashCode; writeSqlCode writes the same form with
        // the code it is given.
        String key = SQL_KEY + sql.hashCode();

        if(properties.getProperty(key) == null)
        {
            return -1;
        }
        else
        {
            // A stored value that is not an integer throws NumberFormatException.
            return Integer.parseInt(properties.getProperty(key) );
        }
    }
	
	public void init(String msrFileName) throws Exception{
		// Replaces all entries, including earlier SQL cursor entries, with the file name and an
		// unfinished flag.
		properties = new Properties();
		properties.setProperty( FILE_KEY, msrFileName );
		properties.setProperty( FLAG_KEY, "false" );
		save();
	}

	public boolean isPlusFinished(){		
		// A log without a flag, such as one that could not be loaded, counts as finished;
		// otherwise only the text true, in any letter case, gives true.
		if(properties.getProperty(FLAG_KEY)==null){
			return true;
		}else{
			return Boolean.valueOf(properties.getProperty(FLAG_KEY));
		}
	}
	
	private void save(){
		FileOutputStream fos = null;
		try{
			// Rewrites the whole file each time; write errors are swallowed, so callers cannot
			// detect a failed save.
			fos = new FileOutputStream( logFile );
			properties.store( fos, "" );
			fos.close();
        }
        catch( Exception x ){
        } finally{
        	if(fos!=null){
        		try{
        			fos.close();
        		}catch(IOException ioe){
        			
        		}
        	}
        }
	}
	
	public void writePlusFlag(boolean isPlusFinished) throws Exception{
		properties.setProperty(FLAG_KEY, Boolean.toString(isPlusFinished));
		save();
	}
	
	 /**
     * 写入sql的结果集指针编号（不能用于多线程并发）.
     * @param sqlCode 
     * @param index
     */
    public void writeSqlCode(int sqlCode, int index) throws Exception{
        // getSqlCursorIndex finds this entry only when sqlCode equals the hashCode of the SQL
        // string it is later given.
        properties.setProperty(SQL_KEY + sqlCode, index + "");
        save();
    }
}
