/*
 * Holds a report's export options as plain mutable fields. Each field has one getter and one
 * setter that return or store it as given, with no checks across fields. A new instance has every
 * boolean option set to true, the three password strings null, and the Word alignment
 * ALIGN_CENTER. The class is Serializable, and PageBuilder.getPage takes the report's instance and
 * hands it to each page it builds.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 导出设置
 */
public class ExportConfig implements Serializable {
	/**
	 * Fixed at 1 so serialized instances still read back after compatible field changes; changing
	 * it makes older streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 导出到Word时表格的对齐方式 */
	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_RIGHT = 2;

	/**
	 * Every boolean option starts true, so a caller only needs setters for what it wants switched
	 * off.
	 */
	private boolean excelHiddenColExported = true;
	private boolean excelHiddenRowExported = true;
	private boolean excelURLExported = true;
	/**
	 * The three password fields stay null until a setter is called, so readers must allow for
	 * null.
	 */
	private String excelFilePassword;
	private String pdfOwnerPassword;
	private String pdfUserPassword;
	private boolean pdfAssembly = true;
	private boolean pdfCopy = true;
	private boolean pdfDegradedPrinting = true;
	private boolean pdfFillIn = true;
	private boolean pdfModifyAnnotations = true;
	private boolean pdfModifyContents = true;
	private boolean pdfScreenReaders = true;
	private boolean fullyPaged = true;
	private boolean toWordFooterArea = true;
	/**
	 * Starts at ALIGN_CENTER (1); setWordAlignment may overwrite it with any byte.
	 */
	private byte wordAlignment = ALIGN_CENTER;

	public boolean isExcelHiddenColExported() {
		return excelHiddenColExported;
	}

	public void setExcelHiddenColExported(boolean excelHiddenColExported) {
		this.excelHiddenColExported = excelHiddenColExported;
	}

	public boolean isExcelHiddenRowExported() {
		return excelHiddenRowExported;
	}

	public void setExcelHiddenRowExported(boolean excelHiddenRowExported) {
		this.excelHiddenRowExported = excelHiddenRowExported;
	}

	public boolean isExcelURLExported() {
		return excelURLExported;
	}

	public void setExcelURLExported(boolean excelURLExported) {
		this.excelURLExported = excelURLExported;
	}

	public String getExcelFilePassword() {
		return excelFilePassword;
	}

	public void setExcelFilePassword(String excelFilePassword) {
		this.excelFilePassword = excelFilePassword;
	}

	/**
	 * Methods spell PDF in capitals while the field uses pdf. Bean introspection therefore names
	 * this property PDFOwnerPassword, keeping the capitals because its first two letters are upper
	 * case.
	 */
	public String getPDFOwnerPassword() {
		return pdfOwnerPassword;
	}

	public void setPDFOwnerPassword(String pdfOwnerPassword) {
		this.pdfOwnerPassword = pdfOwnerPassword;
	}

	public String getPDFUserPassword() {
		return pdfUserPassword;
	}

	public void setPDFUserPassword(String pdfUserPassword) {
		this.pdfUserPassword = pdfUserPassword;
	}

	public boolean isPDFAssembly() {
		return pdfAssembly;
	}

	public void setPDFAssembly(boolean pdfAssembly) {
		this.pdfAssembly = pdfAssembly;
	}

	public boolean isPDFCopy() {
		return pdfCopy;
	}

	public void setPDFCopy(boolean pdfCopy) {
		this.pdfCopy = pdfCopy;
	}

	public boolean isPDFDegradedPrinting() {
		return pdfDegradedPrinting;
	}

	public void setPDFDegradedPrinting(boolean pdfDegradedPrinting) {
		this.pdfDegradedPrinting = pdfDegradedPrinting;
	}

	public boolean isPDFFillIn() {
		return pdfFillIn;
	}

	public void setPDFFillIn(boolean pdfFillIn) {
		this.pdfFillIn = pdfFillIn;
	}

	public boolean isPDFModifyAnnotations() {
		return pdfModifyAnnotations;
	}

	public void setPDFModifyAnnotations(boolean pdfModifyAnnotations) {
		this.pdfModifyAnnotations = pdfModifyAnnotations;
	}

	public boolean isPDFModifyContents() {
		return pdfModifyContents;
	}

	public void setPDFModifyContents(boolean pdfModifyContents) {
		this.pdfModifyContents = pdfModifyContents;
	}

	public boolean isPDFScreenReaders() {
		return pdfScreenReaders;
	}

	public void setPDFScreenReaders(boolean pdfScreenReaders) {
		this.pdfScreenReaders = pdfScreenReaders;
	}

	public boolean isFullyPaged() {
		return fullyPaged;
	}

	public void setFullyPaged(boolean fullyPaged) {
		this.fullyPaged = fullyPaged;
	}

	/**
	 * Named with get rather than is, unlike the other boolean getters here; bean introspection
	 * accepts either form for a boolean.
	 */
	public boolean getToWordFooterArea() {
		return toWordFooterArea;
	}

	public void setToWordFooterArea(boolean toWordFooterArea) {
		this.toWordFooterArea = toWordFooterArea;
	}

	public byte getWordAlignment() {
		return wordAlignment;
	}

	/**
	 * Stores the byte with no check against ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT, so passing
	 * one of those three is the caller's job.
	 */
	public void setWordAlignment(byte wordAlignment) {
		this.wordAlignment = wordAlignment;
	}
}
