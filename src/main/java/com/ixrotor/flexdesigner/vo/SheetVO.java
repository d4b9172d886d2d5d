/*
 * Bean for a sheet's name, title, link, hide settings, and name lists for macros and parameters.
 * Every field starts non-null: strings as "" (urlType as "0"), flags as false, lists as empty
 * ArrayLists. Getters return the live lists, so adding to them changes the sheet directly.
 */
package com.ixrotor.flexdesigner.vo;

import java.util.ArrayList;
import java.util.List;

public class SheetVO {
	private String name="", title="";
	/**
	 * urlType defaults to "0" rather than "". Code that checks for an unset type should compare
	 * against "0".
	 */
	private String url="", urlType="0";
	private String htmlID="";
	private boolean hide = false;
	private String hideExp = "";
	private boolean calcAfterHide = false;
	/**
	 * All four lists start empty, not null, so callers can append without a null check. A setter
	 * given null undoes that.
	 */
	private List<String> groupMacroNames=new ArrayList<String>();
	private List<String> macroNames=new ArrayList<String>();
	/**
	 * Nothing in this class keeps paramNames and paramValues the same length. Any pairing by index
	 * is up to the callers.
	 */
	private List<String> paramNames = new ArrayList<String>();
	private List<String> paramValues = new ArrayList<String>();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHtmlID() {
		return htmlID;
	}
	public void setHtmlID(String htmlID) {
		this.htmlID = htmlID;
	}
	public String getUrlType() {
		return urlType;
	}
	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
	public List<String> getGroupMacroNames() {
		return groupMacroNames;
	}
	/**
	 * Stores the passed list itself, so later changes the caller makes to that list show up here.
	 */
	public void setGroupMacroNames(List<String> groupMacroNames) {
		this.groupMacroNames = groupMacroNames;
	}
	public List<String> getMacroNames() {
		return macroNames;
	}
	public void setMacroNames(List<String> macroNames) {
		this.macroNames = macroNames;
	}
	public List<String> getParamNames() {
		return paramNames;
	}
	public void setParamNames(List<String> paramNames) {
		this.paramNames = paramNames;
	}
	public List<String> getParamValues() {
		return paramValues;
	}
	public void setParamValues(List<String> paramValues) {
		this.paramValues = paramValues;
	}
	public boolean isHide() {
		return hide;
	}
	public void setHide(boolean hide) {
		this.hide = hide;
	}
	public String getHideExp() {
		return hideExp;
	}
	public void setHideExp(String hideExp) {
		this.hideExp = hideExp;
	}
	public boolean isCalcAfterHide() {
		return calcAfterHide;
	}
	public void setCalcAfterHide(boolean calcAfterHide) {
		this.calcAfterHide = calcAfterHide;
	}
}
