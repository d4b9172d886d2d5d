/*
 * Holds a report's print settings as a serializable bean: four margins, page alignment,
 * orientation, zoom and pager codes, a layout code with column and row counts, rows per page, a
 * paper code and size, and display modes for page headers and footers, titles and table headers
 * and footers. Each getter returns its field and each setter overwrites it with no range or
 * consistency check. A caller must therefore keep values such as paper size and margins compatible
 * on its own.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 打印设置
 */
public class PrintSetup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The four margins are floats with no unit fixed here, and each one is 0.0 on a new object.
	 */
	private float topMargin;
	private float bottomMargin;
	private float leftMargin;
	private float rightMargin;
	/**
	 * Alignment, orientation, zoom, pager style and layout are byte codes whose meanings are set
	 * by the code that reads them; an unset one reads as 0.
	 */
	private byte hAlign;
	private byte vAlign;
	private byte orientation;
	private byte zoomMode;
	private byte pagerStyle;
	private byte layout;
	/**
	 * Layout column and row counts are shorts, so they cannot exceed 32767; both start at 0.
	 */
	private short layoutColNum;
	private short layoutRowNum;
	/**
	 * Rows per page is an int with no lower bound enforced; 0 and negative values are stored as
	 * given.
	 */
	private int rowNumPerPage;
	private boolean groupHeaderColumnRepeated;
	/**
	 * Paper holds a short code, while paperWidth and paperHeight hold explicit sizes; nothing here
	 * keeps the code and the sizes in step.
	 */
	private short tableColumnNum;
	private short paper;
	private float paperWidth;
	private float paperHeight;
	/**
	 * The six mode fields are byte codes for how page headers and footers, titles, and row and
	 * column table headers and footers are handled. The first two are split into X and Y modes,
	 * and each defaults to 0.
	 */
	private byte pageHeaderAndFooterXMode;
	private byte pageHeaderAndFooterYMode;
	private byte titleXMode;
	private byte titleYMode;
	private byte rowTableHeaderAndFooterMode;
	private byte colTableHeaderAndFooterMode;
	/**
	 * False until set.
	 */
	private boolean backGraphPrinted;

	public float getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}

	public float getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public float getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}

	public float getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public byte getHAlign() {
		return hAlign;
	}

	public void setHAlign(byte hAlign) {
		this.hAlign = hAlign;
	}

	public byte getVAlign() {
		return vAlign;
	}

	public void setVAlign(byte vAlign) {
		this.vAlign = vAlign;
	}

	public byte getOrientation() {
		return orientation;
	}

	public void setOrientation(byte orientation) {
		this.orientation = orientation;
	}

	public byte getZoomMode() {
		return zoomMode;
	}

	public void setZoomMode(byte zoomMode) {
		this.zoomMode = zoomMode;
	}

	public byte getPagerStyle() {
		return pagerStyle;
	}

	public void setPagerStyle(byte pagerStyle) {
		this.pagerStyle = pagerStyle;
	}

	public byte getLayout() {
		return layout;
	}

	public void setLayout(byte layout) {
		this.layout = layout;
	}

	public short getLayoutColNum() {
		return layoutColNum;
	}

	public void setLayoutColNum(short layoutColNum) {
		this.layoutColNum = layoutColNum;
	}

	public short getLayoutRowNum() {
		return layoutRowNum;
	}

	public void setLayoutRowNum(short layoutRowNum) {
		this.layoutRowNum = layoutRowNum;
	}

	public int getRowNumPerPage() {
		return rowNumPerPage;
	}

	public void setRowNumPerPage(int rowNumPerPage) {
		this.rowNumPerPage = rowNumPerPage;
	}

	public boolean isGroupHeaderColumnRepeated() {
		return groupHeaderColumnRepeated;
	}

	public void setGroupHeaderColumnRepeated(boolean groupHeaderColumnRepeated) {
		this.groupHeaderColumnRepeated = groupHeaderColumnRepeated;
	}

	public short getTableColumnNum() {
		return tableColumnNum;
	}

	public void setTableColumnNum(short tableColumnNum) {
		this.tableColumnNum = tableColumnNum;
	}

	public short getPaper() {
		return paper;
	}

	public void setPaper(short paper) {
		this.paper = paper;
	}

	public float getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(float paperWidth) {
		this.paperWidth = paperWidth;
	}

	public float getPaperHeight() {
		return paperHeight;
	}

	public void setPaperHeight(float paperHeight) {
		this.paperHeight = paperHeight;
	}

	public byte getPageHeaderAndFooterXMode() {
		return pageHeaderAndFooterXMode;
	}

	public void setPageHeaderAndFooterXMode(byte pageHeaderAndFooterXMode) {
		this.pageHeaderAndFooterXMode = pageHeaderAndFooterXMode;
	}

	public byte getPageHeaderAndFooterYMode() {
		return pageHeaderAndFooterYMode;
	}

	public void setPageHeaderAndFooterYMode(byte pageHeaderAndFooterYMode) {
		this.pageHeaderAndFooterYMode = pageHeaderAndFooterYMode;
	}

	public byte getTitleXMode() {
		return titleXMode;
	}

	public void setTitleXMode(byte titleXMode) {
		this.titleXMode = titleXMode;
	}

	public byte getTitleYMode() {
		return titleYMode;
	}

	public void setTitleYMode(byte titleYMode) {
		this.titleYMode = titleYMode;
	}

	public byte getRowTableHeaderAndFooterMode() {
		return rowTableHeaderAndFooterMode;
	}

	public void setRowTableHeaderAndFooterMode(byte rowTableHeaderAndFooterMode) {
		this.rowTableHeaderAndFooterMode = rowTableHeaderAndFooterMode;
	}

	public byte getColTableHeaderAndFooterMode() {
		return colTableHeaderAndFooterMode;
	}

	public void setColTableHeaderAndFooterMode(byte colTableHeaderAndFooterMode) {
		this.colTableHeaderAndFooterMode = colTableHeaderAndFooterMode;
	}

	public boolean isBackGraphPrinted() {
		return backGraphPrinted;
	}

	public void setBackGraphPrinted(boolean backGraphPrinted) {
		this.backGraphPrinted = backGraphPrinted;
	}
}
