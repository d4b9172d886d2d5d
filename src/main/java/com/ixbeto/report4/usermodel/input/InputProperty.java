/*
 * Holds the fill-in settings of one cell: input type and edit style codes, an untyped edit
 * configuration, writability, empty handling, calculation and flow expressions, and lists of
 * validity and update settings, all as plain stored fields.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单元格的填报属性
 */
public class InputProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte inputType;
	private byte editStyle;
	/**
	 * Typed as Object so any edit style object can be stored; nothing here checks that it matches
	 * editStyle.
	 */
	private Object editConfig;
	/**
	 * Starts true, so a new property is writable until setWritable(false); every other field
	 * starts at false, 0 or null.
	 */
	private boolean writable = true;
	private String writableExp;
	private boolean emptyIsNull;
	private String autoCalc;
	private String flowExp;
	/**
	 * Both lists are raw, null until set, and stored as the caller's own list.
	 */
	private ArrayList validityList;
	private ArrayList updateList;

	public byte getInputType() {
		return inputType;
	}

	public void setInputType(byte inputType) {
		this.inputType = inputType;
	}

	public byte getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(byte editStyle) {
		this.editStyle = editStyle;
	}

	public Object getEditConfig() {
		return editConfig;
	}

	public void setEditConfig(Object editConfig) {
		this.editConfig = editConfig;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public String getWritableExp() {
		return writableExp;
	}

	public void setWritableExp(String writableExp) {
		this.writableExp = writableExp;
	}

	public boolean isEmptyIsNull() {
		return emptyIsNull;
	}

	public void setEmptyIsNull(boolean emptyIsNull) {
		this.emptyIsNull = emptyIsNull;
	}

	public String getAutoCalc() {
		return autoCalc;
	}

	public void setAutoCalc(String autoCalc) {
		this.autoCalc = autoCalc;
	}

	public String getFlowExp() {
		return flowExp;
	}

	public void setFlowExp(String flowExp) {
		this.flowExp = flowExp;
	}

	public ArrayList getValidityList() {
		return validityList;
	}

	public void setValidityList(ArrayList validityList) {
		this.validityList = validityList;
	}

	public ArrayList getUpdateList() {
		return updateList;
	}

	public void setUpdateList(ArrayList updateList) {
		this.updateList = updateList;
	}
}
