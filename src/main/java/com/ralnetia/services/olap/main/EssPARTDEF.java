/*
 * Holds one entry with a connection, a description, an area definition, a type record, a serial
 * number and a last-update value. The constructors either take a ready EssPARTDEFCONNECT or build
 * one from five strings, and addConnection replaces it the same way later. getSliceCount delegates
 * to the area definition. The same conditional native initFIDs call runs when the class is
 * initialized.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssPARTDEF implements Serializable 
	{
	static
		{
		if (!Constants.getDirectOnly())
			{
			initFIDs();
			}
		}
	


	/**
	 * Only Description gets a non-null default; Connection, ShapeDefn and Typedata stay null and
	 * both longs are 0, so getSliceCount throws NullPointerException until setShapeDefn is called.
	 */
	public EssPARTDEF() 
		{
		Connection = null;
		Description = "";
		ShapeDefn = null;
		Typedata = null;
		}
	    

    public EssPARTDEF(EssPARTDEFCONNECT Connection,
        String Description,
        EssPARTDEFAREAS ShapeDefn,
        EssPARTDEFTYPE Typedata,
        long Serialno,
        long MetaLastUpdated) 
        {
        this.Connection = Connection;
        this.Description = Description;
        this.ShapeDefn = ShapeDefn;
        this.Typedata = Typedata;
        this.Serialno = Serialno;
        this.MetaLastUpdated = MetaLastUpdated;
    	}


    /**
     * Passes the five strings in server, application, database, user, password order, which is the
     * order EssPARTDEFCONNECT's constructor takes.
     */
    public EssPARTDEF(String Description,
        EssPARTDEFAREAS ShapeDefn,
        EssPARTDEFTYPE Typedata,
        long Serialno,
        long MetaLastUpdated,
        String SvrName, 
        String AppName,
        String DbName,
        String UserName,
        String Password) 
        {
		this.Connection = new EssPARTDEFCONNECT(SvrName, AppName, DbName, UserName, Password);
        this.Description = Description;
        this.ShapeDefn = ShapeDefn;
        this.Typedata = Typedata;
        this.Serialno = Serialno;
        this.MetaLastUpdated = MetaLastUpdated;
        this.ShapeDefn = ShapeDefn;
    	}

    public EssPARTDEFCONNECT getConnection() { return Connection; }
    public void setConnection(EssPARTDEFCONNECT value) { this.Connection = value; }
    private EssPARTDEFCONNECT Connection;
    private static native void initFIDs ();    
    
    public String getDescription() { return Description; }
    public void setDescription(String value) { this.Description = value; }
    private String Description;
    
    public EssPARTDEFAREAS getShapeDefn() { return ShapeDefn; }
    public void setShapeDefn(EssPARTDEFAREAS value) { this.ShapeDefn = value; }
    private EssPARTDEFAREAS ShapeDefn;
    
    public EssPARTDEFTYPE getTypedata() { return Typedata; }
    public void setTypedata(EssPARTDEFTYPE value) { this.Typedata = value; }
    private EssPARTDEFTYPE Typedata;
    
    public long getSerialno() { return Serialno; }
    public void setSerialno(long value) { this.Serialno = value; }
    private long Serialno;
    
    public long getMetaLastUpdated() { return MetaLastUpdated; }
    public void setMetaLastUpdated(long value) { this.MetaLastUpdated = value; }
    private long MetaLastUpdated;
    
    
    // Convenience Methods
    public int getSliceCount()
		{
        // Returns the stored SliceCount, not the length of the Slices array, and throws
        // NullPointerException when ShapeDefn is null.
        return ShapeDefn.getSliceCount();
		}    

    /**
     * Swaps in a new connection object instead of editing the current one, so references to the
     * old object keep its old values.
     */
    public void addConnection(String SvrName, String AppName,
    	String DbName, String UserName, String Password)
		{
		Connection = new EssPARTDEFCONNECT(SvrName, AppName, DbName, UserName, Password);
		}
	}
