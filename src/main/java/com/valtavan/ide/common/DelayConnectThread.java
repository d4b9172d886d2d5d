/*
 * Calls the data source's getDBSession on its own thread and catches any Throwable it raises, so
 * the error goes to GM.showException.
 */
package com.valtavan.ide.common;

//在一个新线程中连接数据库
public class DelayConnectThread extends Thread{
	DataSource dataSource;
	public DelayConnectThread(DataSource dataSource){
		this.dataSource = dataSource;
	}
	public void run(){
		try{
		    dataSource.getDBSession();
		}catch (Throwable x) {GM.showException(x);}
	}
}
