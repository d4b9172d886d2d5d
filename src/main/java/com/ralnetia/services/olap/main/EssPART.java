/*
 * Holds a header, a part count, an array of EssPARTDEF entries and a maximum serial number,
 * exposed through getters and setters. When Constants.getDirectOnly() is false, class
 * initialization calls the native initFIDs once. PartCount is stored separately from Parts, so
 * nothing keeps it equal to Parts.length.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssPART implements Serializable 
	{
	/**
	 * If initFIDs cannot be linked, the error escapes here and the class fails to initialize.
	 */
	static
		{
		if (!Constants.getDirectOnly())
			{
			initFIDs();
			}
		}


    public EssPART() 
    	{
        FileHeader = null;
    	}

    public EssPART(EssPARTHDR FileHeader,
        short PartCount,
        EssPARTDEF[] Parts,
        long MaxSerialNo) 
        {
        this.FileHeader = FileHeader;
        this.PartCount = PartCount;
        this.Parts = Parts;
        this.MaxSerialNo = MaxSerialNo;
    	}

	/**
	 * Leaves FileHeader and Parts null, so getParts returns null until setParts is called.
	 */
	public EssPART(short PartCount, 
		long MaxSerialNo) 
		{
        this.FileHeader = null;
		this.PartCount = PartCount;
		this.MaxSerialNo = MaxSerialNo;
		}

    /**
     * Parts stays null here as well.
     */
    public EssPART(EssPARTHDR FileHeader, short PartCount, long MaxSerialNo) 
    {
	this.FileHeader = FileHeader;
	this.PartCount = PartCount;
	this.MaxSerialNo = MaxSerialNo;
    }
    

    public EssPARTHDR getFileHeader() { return FileHeader; }
    public void setFileHeader(EssPARTHDR value) { this.FileHeader = value; }
    private EssPARTHDR FileHeader;
    private static native void initFIDs ();    
    
    public short getPartCount() { return PartCount; }
    public void setPartCount(short value) { this.PartCount = value; }
    private short PartCount;
    
    public EssPARTDEF[] getParts() { return Parts; }
    public void setParts(EssPARTDEF[] value) { this.Parts = value; }
    private EssPARTDEF[] Parts;
    
    public long getMaxSerialNo() { return MaxSerialNo; }
    public void setMaxSerialNo(long value) { this.MaxSerialNo = value; }
    private long MaxSerialNo;
    
	}
