/*
 * Holds the inputs of an attribute query as plain fields with getters and setters: input and
 * output member types, an operation code, an attribute value, the input member as both a handle
 * and a name, and a boolean flag. EssOtlAPI passes an instance to the native attribute query or,
 * in the local variant, to EssLocalQuery. Nothing here checks or reconciles the handle and name
 * fields, so both keep whatever was last set.
 */
package com.ralnetia.services.olap.outline;

import com.ralnetia.services.olap.main.Constants;

import java.io.Serializable;

public class EssOtlAttributeQuery implements Serializable {

	/**
	 * Starts as a new EssAttributeValue, so getAttribute returns a non-null value until
	 * setAttribute replaces it.
	 */
	private EssAttributeValue Attribute = new EssAttributeValue();
	private short usInputMemberType;
	private short usOutputMemberType;
	private long hMember;	
	private String szMember;
	private short usOperation;
    private boolean bInputMemberIsHandle;  

	static {
		
		// Direct-Only access does not require initialization of native field ids
		
		if (!Constants.getDirectOnly())
			initFIDs();

	}

	/**
	 * Called from the static block when the class loads. The native library therefore has to be
	 * loaded first, or class initialization fails with UnsatisfiedLinkError.
	 */
	private static native void initFIDs();
	    
    public void setBInputMemberIsHandle(boolean bInputMemberIsHandle) {
        this.bInputMemberIsHandle = bInputMemberIsHandle;
    }

    public boolean getBInputMemberIsHandle() {
        return bInputMemberIsHandle;
    }

    public void setHMember(long hMember) {
        this.hMember = hMember;
    }

    public long getHMember() {
        return hMember;
    }

    public void setMember(String szMember) {
        this.szMember = szMember;
    }

    public String getMember() {
        return szMember;
    }
        
    public void setInputMemberType(short usInputMemberType) {
        this.usInputMemberType = usInputMemberType;
    }

    public short getInputMemberType() {
        return usInputMemberType;
    }

    public void setOutputMemberType(short usOutputMemberType) {
        this.usOutputMemberType = usOutputMemberType;
    }

    public short getOutputMemberType() {
        return usOutputMemberType;
    }

    public void setAttribute(EssAttributeValue attr) {
        this.Attribute = attr;
    }

    public EssAttributeValue getAttribute() {
        return Attribute;
    }

    public void setOperation(short usOperation) {
        this.usOperation = usOperation;
    }

    public short getOperation() {
        return usOperation;
    }

}
