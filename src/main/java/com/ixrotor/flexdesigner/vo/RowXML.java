/*
 * Holds one row's attributes as strings, most paired with an "Exp" field, plus the row's list of
 * cells. Some getters put in defaults when the stored value is blank, so a getter can return
 * something other than what was set. Callers that need the raw value have no accessor for it.
 */
package com.ixrotor.flexdesigner.vo;

import com.ixrotor.flexdesigner.DesignerUtils;

import java.util.List;

public class RowXML {
	/**
	 * Each attribute except pos has a matching ...Exp field. All start as null, since nothing here
	 * sets them.
	 */
	private String pos, type, typeExp, headerLevel, headerLevelExp, rowVisible, rowVisibleExp, height, heightExp, rowPageFill, rowPageFillExp, rowPage, rowPageExp;
	/**
	 * Raw List with no element type. The setter stores the caller's list and the getter returns
	 * that same reference.
	 */
	private List cells;
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public String getType() {
		// Only an empty string is replaced by "-91". A null type is returned as null.
		if("".equals(type))return "-91";
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHeight() {
		// An empty height falls back to whatever DesignerUtils.change2PX gives for "8" with byte
		// flag 1. A null height passes through unchanged.
		if("".equals(height))return DesignerUtils.change2PX("8",(byte)1);
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public List getCells() {
		return cells;
	}
	public void setCells(List cells) {
		this.cells = cells;		
	}
	public String getRowPageExp() {
		return rowPageExp;
	}
	public void setRowPageExp(String rowPageExp) {
		this.rowPageExp = rowPageExp;
	}
	public String getTypeExp() {
		return typeExp;
	}
	public void setTypeExp(String typeExp) {
		this.typeExp = typeExp;
	}
	public String getHeaderLevel() {
		// An empty header level reads as "1". A null header level is returned as null.
		if("".equals(headerLevel))return "1";
		return headerLevel;
	}
	public void setHeaderLevel(String headerLevel) {
		this.headerLevel = headerLevel;
	}
	public String getHeaderLevelExp() {
		return headerLevelExp;
	}
	public void setHeaderLevelExp(String headerLevelExp) {
		this.headerLevelExp = headerLevelExp;
	}
	public String getRowVisible() {
		return rowVisible;
	}
	public void setRowVisible(String rowVisible) {
		this.rowVisible = rowVisible;
	}
	public String getRowVisibleExp() {
		return rowVisibleExp;
	}
	public void setRowVisibleExp(String rowVisibleExp) {
		this.rowVisibleExp = rowVisibleExp;
	}
	public String getHeightExp() {
		return heightExp;
	}
	public void setHeightExp(String heightExp) {
		this.heightExp = heightExp;
	}
	public String getRowPage() {
		// Unlike the other defaulting getters, this one treats null the same as empty. Both read
		// as "false".
		if(rowPage==null || "".equals(rowPage))return "false";
		return rowPage;
	}
	public void setRowPage(String rowPage) {
		this.rowPage = rowPage;
	}
	public String getRowPageFill() {
		return rowPageFill;
	}
	public void setRowPageFill(String rowPageFill) {
		this.rowPageFill = rowPageFill;
	}
	public String getRowPageFillExp() {
		return rowPageFillExp;
	}
	public void setRowPageFillExp(String rowPageFillExp) {
		this.rowPageFillExp = rowPageFillExp;
	}
}
