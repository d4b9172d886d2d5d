/*
 * Holds five connection strings (server, application, database, user name and password) with a
 * getter and setter for each. Like the other records, it calls the native initFIDs during class
 * initialization unless Constants.getDirectOnly() returns true.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssPARTDEFCONNECT implements Serializable 
	{
	static
		{
		if (!Constants.getDirectOnly())
			{
			initFIDs();
			}
		}


	/**
	 * Every field starts as an empty string, so the getters return non-null values until a setter
	 * stores null.
	 */
	public EssPARTDEFCONNECT() 
		{
		SvrName = "";
		AppName = "";
		DbName = "";
		UserName = "";
		Password = "";
		}

    /**
     * Stores the strings exactly as given, nulls included, in the order server, application,
     * database, user name, password; EssPARTDEF builds instances through this constructor in the
     * same order.
     */
    public EssPARTDEFCONNECT(String SvrName,
        String AppName,
        String DbName,
        String UserName,
        String Password) 
        {
        this.SvrName = SvrName;
        this.AppName = AppName;
        this.DbName = DbName;
        this.UserName = UserName;
        this.Password = Password;
    	}


    public String getSvrName() { return SvrName; }
    public void setSvrName(String value) { this.SvrName = value; }
    private String SvrName;
    private static native void initFIDs ();    
    
    public String getAppName() { return AppName; }
    public void setAppName(String value) { this.AppName = value; }
    private String AppName;
    
    public String getDbName() { return DbName; }
    public void setDbName(String value) { this.DbName = value; }
    private String DbName;
    
    public String getUserName() { return UserName; }
    public void setUserName(String value) { this.UserName = value; }
    private String UserName;
    
    public String getPassword() { return Password; }
    public void setPassword(String value) { this.Password = value; }
    private String Password;
	}
