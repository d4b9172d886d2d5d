/*
 * Holds one validation rule: an expression, a prompt, two boolean flags, a validation type and a
 * set of styling and script strings. Every string starts empty and both flags start true, so a new
 * instance never returns null from its getters.
 */
package com.ixrotor.flexdesigner.vo;

public class Validity {
	private String exp = "",prompt = "";
	/**
	 * Both flags default to true. Their getters use the get prefix rather than is.
	 */
	private boolean checkNoDelay = true, forceSubmit=true;
	/**
	 * All style and type strings start as "" rather than null, so callers can compare them with
	 * equals directly.
	 */
	private String validType = "",foreColor = "", backColor = "", lineStyle = "", borderColor = "", lineType = "", lineWide = "", sefJs="", faultCellType = "";
	 
	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * Returns the primitive flag, so the value can never be null.
	 */
	public boolean getCheckNoDelay() {
		return checkNoDelay;
	}

	public void setCheckNoDelay(boolean checkNoDelay) {
		this.checkNoDelay = checkNoDelay;
	}

	public boolean getForceSubmit() {
		return forceSubmit;
	}

	public void setForceSubmit(boolean forceSubmit) {
		this.forceSubmit = forceSubmit;
	}

	public String getValidType() {
		return validType;
	}

	/**
	 * The value is stored as given. Nothing here checks it against a fixed set of types.
	 */
	public void setValidType(String validType) {
		this.validType = validType;
	}

	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public String getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(String lineStyle) {
		this.lineStyle = lineStyle;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getLineWide() {
		return lineWide;
	}

	public void setLineWide(String lineWide) {
		this.lineWide = lineWide;
	}
	
	public String getSefJs() {
		return sefJs;
	}

	/**
	 * Stored and returned as given, with no check or trimming.
	 */
	public void setSefJs(String sefJs) {
		this.sefJs = sefJs;
	}

	public String getFaultCellType() {
		return faultCellType;
	}

	/**
	 * As with the other strings, a setter passing null replaces the "" default.
	 */
	public void setFaultCellType(String faultCellType) {
		this.faultCellType = faultCellType;
	}
}
