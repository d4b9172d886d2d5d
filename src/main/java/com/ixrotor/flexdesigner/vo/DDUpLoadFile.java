package com.ixrotor.flexdesigner.vo;

public class DDUpLoadFile {
	
	private String columnNameValue ="";//字段名
	/**
	 * Kept as a string and not parsed here; it starts empty and accepts any text.
	 */
	private String   perValue = "";//每次上传数量
	/**
	 * Starts empty; the setter and getter share the caller's array rather than copying it.
	 */
	private String[] extNameArray = new String[]{};//文件后缀名
	
	/**
	 * @return the columnNameValue
	 */
	public String getColumnNameValue() {
		return columnNameValue;
	}
	/**
	 * @param columnNameValue the columnNameValue to set
	 */
	public void setColumnNameValue(String columnNameValue) {
		this.columnNameValue = columnNameValue;
	}
	/**
	 * @return the perValue
	 */
	public String getPerValue() {
		return perValue;
	}
	/**
	 * @param perValue the perValue to set
	 */
	public void setPerValue(String perValue) {
		this.perValue = perValue;
	}
	/**
	 * @return the extNameArray
	 */
	public String[] getExtNameArray() {
		return extNameArray;
	}
	/**
	 * @param extNameArray the extNameArray to set
	 */
	public void setExtNameArray(String[] extNameArray) {
		this.extNameArray = extNameArray;
	}
	
	
	
}
