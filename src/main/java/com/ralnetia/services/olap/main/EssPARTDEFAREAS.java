/*
 * Holds a slice count and an array of slice strings, with the same conditional native initFIDs
 * call at class initialization. The count is set separately from the array, so it need not match
 * Slices.length.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssPARTDEFAREAS implements Serializable 
	{
	static
		{
		if (!Constants.getDirectOnly())
			{
			initFIDs();
			}
		}


    public EssPARTDEFAREAS() 
    	{}
    	
    public EssPARTDEFAREAS(short SliceCount,
        String [] Slices) 
        {
        this.SliceCount = SliceCount;
        this.Slices = Slices;
    	}

	/**
	 * Slices stays null here.
	 */
	public EssPARTDEFAREAS(short SliceCount) 
		{
		this.SliceCount = SliceCount;
		}
		
    public short getSliceCount() { return SliceCount; }
    public void setSliceCount(short value) { this.SliceCount = value; }
    private short SliceCount;
    private static native void initFIDs ();    
    
    public String [] getSlices() { return Slices; }
    public void setSlices(String [] value) { this.Slices = value; }
    private String [] Slices;
    
	}
