/*
 * Holds the choices of a selection as two string arrays plus a column count. The arrays start
 * empty and the count starts at zero.
 */
package com.ixrotor.flexdesigner.vo;

public class SingleSelection {
	/**
	 * Empty arrays rather than null let callers loop without a null check. Nothing here ties the
	 * lengths of the two arrays or colCount to each other.
	 */
	private String[] codeValueArray = new String[0];
	private String[] disValueArray = new String[0];
	private int colCount = 0;
	public String[] getCodeValueArray() {
		return codeValueArray;
	}
	public void setCodeValueArray(String[] codeValueArray) {
		this.codeValueArray = codeValueArray;
	}
	public String[] getDisValueArray() {
		return disValueArray;
	}
	public void setDisValueArray(String[] disValueArray) {
		this.disValueArray = disValueArray;
	}
	public int getColCount() {
		return colCount;
	}
	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
}
