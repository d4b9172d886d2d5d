/*
 * Holds export options: PDF user and owner passwords with a permission bit mask, an Excel file
 * password with flag bits for hidden rows and columns, whether Excel output keeps URLs, and a
 * fullyPaged switch. Options stored as bits are read and changed through paired getters and
 * setters that each test, set or clear one bit. Two persistence forms exist, a byte record through
 * serialize and fillRecord and Java externalization through writeExternal and readExternal; each
 * reads the options back in the order it writes them, with the last two optional on reading so
 * shorter data still loads.
 */
package com.valtavan.cellset;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;


public class ExportConfig implements ICloneable, Cloneable, Externalizable ,IRecord{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Neither persistence form writes or reads this field.
	 */
	private int pageSize = 2048;
	
	private String userPassword;	
	private String ownerPassword;
	/**
	 * Each isPDF and setPDF pair owns one bit of this mask: 4, 8, 0x10, 0x20, 0x100, 0x200 or
	 * 0x400. A new instance starts with all of them clear.
	 */
	private int pdfPrivilege;
	
	private String excelFilePassword;	
	// bit 2: hidden columns exported, bit 1: hidden rows exported
	private byte excelFlags = 3;
	private boolean excelURLExported = true;
	private boolean fullyPaged = false;
	
	/**
	 * super.clone copies each field value; the String fields are immutable, so the copy shares
	 * nothing that can change. The class implements Cloneable, so the catch is not expected to
	 * run.
	 */
	public Object deepClone() {
		try {
			return super.clone();
		} catch (Exception e) {
			throw new InternalError();
		}
	}
	
	/**
	 * The write order here must match the read order in fillRecord.
	 */
	public byte[] serialize() throws IOException{
		ByteArrayOutputRecord r=new ByteArrayOutputRecord();
		
		r.writeString(userPassword);
		r.writeString(ownerPassword);
		r.writeInt(pdfPrivilege);
		r.writeString(excelFilePassword);
		r.writeByte(excelFlags);
		r.writeBoolean(excelURLExported);
		r.writeBoolean(fullyPaged);
		
		return r.toByteArray();
	}
	
	public void fillRecord(byte[] buffer) throws IOException, ClassNotFoundException{
		ByteArrayInputRecord r=new ByteArrayInputRecord(buffer);		
		userPassword = r.readString();
		ownerPassword = r.readString();
		pdfPrivilege = r.readInt();
		excelFilePassword = r.readString();
		excelFlags = r.readByte();
		// A shorter buffer that ends after excelFlags still loads; excelURLExported and fullyPaged
		// then keep their current values.
		if (r.available() > 0) {
			excelURLExported = r.readBoolean();
		}
		if (r.available() > 0) {
			fullyPaged = r.readBoolean();
		}
	}

	public String getExcelFilePassword() {
		return excelFilePassword;
	}

	/**
	 * Tests bit 2 of excelFlags; the initial value 3 has it set, so hidden columns are exported by
	 * default.
	 */
	public boolean getExcelHiddenColExported() {
		if ((excelFlags & 2) != 2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Tests bit 1, which the initial value 3 also has set.
	 */
	public boolean getExcelHiddenRowExported() {
		if ((excelFlags & 1) !=
				1) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean getExcelURLExported() {
		return excelURLExported;
	}

	public boolean getFullyPaged() {
		return fullyPaged;
	}

	public String getPDFOwnerPassword() {
		return ownerPassword;
	}

	public int getPDFPrivilege() {
		return pdfPrivilege;
	}

	public String getPDFUserPassword() {
		return userPassword;
	}

	public boolean isPDFAssembly() {
		if((pdfPrivilege & 0x400) != 0x400){
			return false;		
		}else{
			return true;		
		}
	}

	public boolean isPDFCopy() {
		if((pdfPrivilege & 0x10) != 0x10){
			return false;
		}else{
			return true;
		}
	}

	public boolean isPDFDegradedPrinting() {
		if((pdfPrivilege & 4) != 4){
			return false;
		}else{
			return true;
		}
	}

	public boolean isPDFFillIn() {
		if((pdfPrivilege & 0x100) != 0x100){
			return false;
		}else{
			return true;
		}
	}

	public boolean isPDFModifyAnnotations() {
		if((pdfPrivilege & 0x20) != 0x20){
			return false;
		}else{
			return true;
		}
	}

	public boolean isPDFModifyContents() {
		if((pdfPrivilege & 8) != 8){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean isPDFScreenReaders() {
		if((pdfPrivilege & 0x200) != 0x200){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * The leading byte is a format version, 3 for this layout, which readExternal uses to decide
	 * how many trailing fields to read.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeByte(3);
		output.writeObject(userPassword);
		output.writeObject(ownerPassword);
		output.writeInt(pdfPrivilege);
		output.writeObject(excelFilePassword);
		output.writeByte(excelFlags);
		output.writeBoolean(excelURLExported);
		output.writeBoolean(fullyPaged);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		byte version = input.readByte();
		userPassword = (String) input.readObject();
		ownerPassword = (String) input.readObject();
		pdfPrivilege = input.readInt();
		excelFilePassword = (String) input.readObject();
		excelFlags = input.readByte();
		
		// Version 1 data stops after excelFlags, version 2 adds excelURLExported and version 3
		// adds fullyPaged; fields the stream lacks keep their current values.
		if (version > 1) {
			excelURLExported = input.readBoolean();
		}
		if (version > 2) {
			fullyPaged = input.readBoolean();
		}
	}
	
	public void setExcelFilePassword(String excelFilePassword) {
		this.excelFilePassword = excelFilePassword;
	}

	/**
	 * Sets or clears bit 2 without touching bit 1; from 3, passing false leaves 1.
	 */
	public void setExcelHiddenColExported(boolean excelHiddenColExported) {
		if (excelHiddenColExported) {
			excelFlags |= 2;
		} else {
			excelFlags &= ~2;
		}
	}
	
	public void setExcelHiddenRowExported(boolean excelHiddenRowExported) {
		if (excelHiddenRowExported) {
			excelFlags |= 1;
		} else {
			excelFlags &= ~1;
		}
	}

	public void setExcelURLExported(boolean excelURLExported) {
		this.excelURLExported = excelURLExported;
	}

	public void setFullyPaged(boolean fullyPaged) {
		this.fullyPaged = fullyPaged;
	}

	/**
	 * Each PDF setter works like this one on its own bit: from a mask of 0x10, true gives 0x410,
	 * and false afterwards gives 0x10 again.
	 */
	public void setPDFAssembly(boolean allowAssembly) {
		if (allowAssembly) {
			pdfPrivilege |= 0x400;
		} else {
			pdfPrivilege &= ~0x400;
		}
	}
	
	public void setPDFCopy(boolean allowCopy) {
		if (allowCopy) {
			pdfPrivilege |= 0x10;
		} else {
			pdfPrivilege &= ~0x10;
		}
	}

	public void setPDFDegradedPrinting(boolean allowDegradedPrinting) {
		if (allowDegradedPrinting) {
			pdfPrivilege |= 4;
		} else {
			pdfPrivilege &= ~4;
		}
	}

	public void setPDFFillIn(boolean allowFillIn) {
		if (allowFillIn) {
			pdfPrivilege |= 0x100;
		} else {
			pdfPrivilege &= ~0x100;
		}
	}

	public void setPDFModifyAnnotations(boolean allowModifyAnnotations) {
		if (allowModifyAnnotations) {
			pdfPrivilege |= 0x20;
		} else {
			pdfPrivilege &= ~0x20;
		}
	}

	public void setPDFModifyContents(boolean allowModifyContents) {
		if (allowModifyContents) {
			pdfPrivilege |= 8;
		} else {
			pdfPrivilege &= ~8;
		}
	}

	public void setPDFOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	/**
	 * Replaces the whole mask, overriding every bit the single-permission setters have set.
	 */
	public void setPDFPrivilege(int pdfPrivilege) {
		this.pdfPrivilege = pdfPrivilege;
	}

	public void setPDFScreenReaders(boolean allowScreenReaders) {
		if (allowScreenReaders) {
			pdfPrivilege |= 0x200;
		} else {
			pdfPrivilege &= ~0x200;
		}
	}

	public void setPDFUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	
}
