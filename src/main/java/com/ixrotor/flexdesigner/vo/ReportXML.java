/*
 * Mutable holder for one report definition: a SheetVO, lists of rows, columns, parameters, macros,
 * datasets, validations and update properties, plus page layout, background, document permission,
 * export and input settings kept as strings. Many getters return a fixed default when the stored
 * string is empty, and some also when it is null. They never write that default back, so the field
 * keeps its empty value while readers see the default. The sheet and all lists are created at
 * construction, and setters store references as given.
 */
package com.ixrotor.flexdesigner.vo;

import java.util.ArrayList;
import java.util.List;

public class ReportXML {
	/**
	 * version defaults to "1.0" and, unlike the layout strings, has no fallback in its getter, so
	 * a null stored here is returned as null.
	 */
	private String version = "1.0";
	/**
	 * The sheet and every List field are created here, so a new instance never returns null from
	 * their getters. The lists are raw types, so their element types are not checked.
	 */
	private SheetVO sheet = new SheetVO();
	/**
	 * filetype, cacheID and notes have no initialiser and start null.
	 */
	private String filetype;
	private String cacheID;
	private List cols = new ArrayList();
	private List rows = new ArrayList();
	private List params = new ArrayList();
	private List macros = new ArrayList();
	private List datasets = new ArrayList();
	private List totalValids = new ArrayList();
	/**
	 * These layout strings start empty, so their getters return the fixed defaults below until a
	 * caller stores a non-empty value.
	 */
	private String paper = "";
	private String paperHeight = "";
	private String paperWidth = "";
	private String orientation = "";
	private String topMargin = "";
	private String bottomMargin = "";
	private String leftMargin = "";
	private String rightMargin = "";
	private String zoomMode = "";
	private String layoutRowNum = "";
	private String layoutColNum = "";
	private String layout = "";
	private String halign = "";
	private String valign = "";
	private String backgraphPrinted = "";
	private String virtualPrinter = "";

	private String pageRowNum = "";
	/**
	 * paperColumnNum and groupHeaderColumnRepeated keep their defaults in the field itself. Their
	 * getters return whatever is stored, including null or empty.
	 */
	private String paperColumnNum = "1";
	private String groupHeaderColumnRepeated = "0";

	private String paperStyle = "";
	private String pageHeaderAndFooterYMode = "";
	private String titleYMode = "";
	private String pageHeaderAndFooterXMode = "";
	private String titleXMode = "";
	private String rowTableHeaderAndFooterMode = "";
	private String colTableHeaderAndFooterMode = "";

	private String backgroundDispMode = "";
	private String backgroundType = "";
	private String backgroundUrlOrClass = "";
	/**
	 * No initialiser, so the background image bytes stay null until set. The getter and setter
	 * pass the array reference through as it is.
	 */
	private byte[] backgroundImgByteArray;

	/**
	 * Password and permission strings start empty and have plain accessors, and nothing in this
	 * class checks or transforms them.
	 */
	private String userPassword = "";
	private String ownerPassword = "";
	private String docPerm = "";
	private String printPerm = "";
	private String editAndDocPerm = "";
	private String copyPerm = "";
	private String inputPerm = "";
	private String editDoc = "";
	private String commentVisit = "";
	private String docPassword = "";

	private String exportHiddenRow = "";
	private String exportLink = "";

	private String exportHiddenCol = "";
	private String pageMark = "";
	private String errorInfo = "";

	/**
	 * reportUnit and dispRatio start empty, so their getters report "0" and "100" until set.
	 */
	private String reportUnit = "";
	private String dispRatio = "";

	private List flowVarArrayCollection = new ArrayList();

	/**
	 * These input and submission flags start as "0", while updateSubmitType starts empty. None of
	 * their getters substitute a default.
	 */
	private String inputType = "0";

	private String offInputReport = "0";

	private String reportType = "0";

	private String submitType = "0";

	private String updateSubmitType = "";

	private String mobileForwardResID = "";

	private String notes;

	private String templatePath = "";

	private String commonQuery = "";

	private String accessParams = "";

	/**
	 * Kept as the text "false" rather than a boolean, and the getter returns it unchanged.
	 */
	private String toWordFooterArea = "false";

	private List updatePropList = new ArrayList();

	/**
	 * Returns the live list, so anything a caller adds changes this report's state directly.
	 */
	public List getUpdatePropList() {
		return updatePropList;
	}

	public void setUpdatePropList(List updatePropList) {
		this.updatePropList = updatePropList;
	}

	public String getToWordFooterArea() {
		return toWordFooterArea;
	}

	public void setToWordFooterArea(String toWordFooterArea) {
		this.toWordFooterArea = toWordFooterArea;
	}

	public String getAccessParams() {
		return accessParams;
	}

	public void setAccessParams(String accessParams) {
		this.accessParams = accessParams;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public String getMobileForwardResID() {
		return mobileForwardResID;
	}

	/**
	 * Stores its idText argument in mobileForwardResID, which starts empty.
	 */
	public void setMobileForwardResID(String idText) {
		this.mobileForwardResID = idText;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * cols and rows come back as the live lists, so callers can append entries without calling a
	 * setter.
	 */
	public List getCols() {
		return cols;
	}

	public void setCols(List cols) {
		this.cols = cols;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public List getParams() {
		return this.params;
	}

	public void setParams(List params) {
		this.params = params;
	}

	public List getMacros() {
		return this.macros;
	}

	public void setMacros(List macros) {
		this.macros = macros;
	}

	public String getPaper() {
		// Null and empty are treated alike: either yields "9". The field is not updated, so after
		// setPaper("") the getter still reports "9" while the stored value stays empty.
		if (paper == null || "".equals(paper)) {
			return "9";
		}
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getPaperHeight() {
		// An empty or null height reads as "0", and getPaperWidth applies the same rule to width.
		if (paperHeight == null || "".equals(paperHeight)) {
			return "0";
		}
		return paperHeight;
	}

	public void setPaperHeight(String paperHeight) {
		this.paperHeight = paperHeight;
	}

	public String getPaperWidth() {
		if (paperWidth == null || "".equals(paperWidth)) {
			return "0";
		}
		return paperWidth;
	}

	public void setPaperWidth(String paperWidth) {
		this.paperWidth = paperWidth;
	}

	public String getOrientation() {
		if (orientation == null || "".equals(orientation)) {
			return "1";
		}
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getTopMargin() {
		// The four margins default in pairs: top and bottom read "25", left and right read "19",
		// each only when its own field is null or empty.
		if (topMargin == null || "".equals(topMargin)) {
			return "25";
		}
		return topMargin;
	}

	public void setTopMargin(String topMargin) {
		this.topMargin = topMargin;
	}

	public String getBottomMargin() {
		if (bottomMargin == null || "".equals(bottomMargin)) {
			return "25";
		}
		return bottomMargin;
	}

	public void setBottomMargin(String bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public String getLeftMargin() {
		if (leftMargin == null || "".equals(leftMargin)) {
			return "19";
		}
		return leftMargin;
	}

	public void setLeftMargin(String leftMargin) {
		this.leftMargin = leftMargin;
	}

	public String getRightMargin() {
		if (rightMargin == null || "".equals(rightMargin)) {
			return "19";
		}
		return rightMargin;
	}

	public void setRightMargin(String rightMargin) {
		this.rightMargin = rightMargin;
	}

	public String getZoomMode() {
		// zoomMode, layoutRowNum and layoutColNum all fall back to "1", while layout, halign and
		// valign fall back to "0".
		if (zoomMode == null || "".equals(zoomMode)) {
			return "1";
		}
		return zoomMode;
	}

	public void setZoomMode(String zoomMode) {
		this.zoomMode = zoomMode;
	}

	public String getLayoutRowNum() {
		if (layoutRowNum == null || "".equals(layoutRowNum)) {
			return "1";
		}
		return layoutRowNum;
	}

	public void setLayoutRowNum(String layoutRowNum) {
		this.layoutRowNum = layoutRowNum;
	}

	public String getLayoutColNum() {
		if (layoutColNum == null || "".equals(layoutColNum)) {
			return "1";
		}
		return layoutColNum;
	}

	public void setLayoutColNum(String layoutColNum) {
		this.layoutColNum = layoutColNum;
	}

	public String getLayout() {
		if (layout == null || "".equals(layout)) {
			return "0";
		}
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getHalign() {
		if (halign == null || "".equals(halign)) {
			return "0";
		}
		return halign;
	}

	public void setHalign(String align) {
		this.halign = align;
	}

	public String getValign() {
		if (valign == null || "".equals(valign)) {
			return "0";
		}
		return valign;
	}

	public void setValign(String align) {
		this.valign = align;
	}

	public String getBackgraphPrinted() {
		// Only null or empty trigger the "false" fallback. Any other stored text, such as "true"
		// or "0", is returned as it is.
		if (backgraphPrinted == null || "".equals(backgraphPrinted)) {
			return "false";
		}
		return backgraphPrinted;
	}

	public void setBackgraphPrinted(String backgraphPrinted) {
		this.backgraphPrinted = backgraphPrinted;
	}

	public String getVirtualPrinter() {
		// Only null is replaced, by an empty string. Since the field starts empty, an unset value
		// reads as "" either way.
		if (virtualPrinter == null) {
			return "";
		} else {
			return virtualPrinter;
		}
	}

	public void setVirtualPrinter(String virtualPrinter) {
		this.virtualPrinter = virtualPrinter;
	}

	public String getPageRowNum() {
		// pageRowNum falls back to "10", and paperStyle falls back to "2" under the same
		// null-or-empty rule.
		if (pageRowNum == null || "".equals(pageRowNum)) {
			return "10";
		}
		return pageRowNum;
	}

	public void setPageRowNum(String pageRowNum) {
		this.pageRowNum = pageRowNum;
	}

	public String getPaperStyle() {
		if (paperStyle == null || "".equals(paperStyle)) {
			return "2";
		}
		return paperStyle;
	}

	public void setPaperStyle(String paperStyle) {
		this.paperStyle = paperStyle;
	}

	/**
	 * The background and permission accessors below have no fallback and return the stored string,
	 * which is empty until set.
	 */
	public String getBackgroundDispMode() {
		return backgroundDispMode;
	}

	public void setBackgroundDispMode(String backgroundDispMode) {
		this.backgroundDispMode = backgroundDispMode;
	}

	public String getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(String backgroundType) {
		this.backgroundType = backgroundType;
	}

	public String getBackgroundUrlOrClass() {
		return backgroundUrlOrClass;
	}

	public void setBackgroundUrlOrClass(String backgroundUrlOrClass) {
		this.backgroundUrlOrClass = backgroundUrlOrClass;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	public void setOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public String getDocPerm() {
		return docPerm;
	}

	public void setDocPerm(String docPerm) {
		this.docPerm = docPerm;
	}

	public String getPrintPerm() {
		return printPerm;
	}

	public void setPrintPerm(String printPerm) {
		this.printPerm = printPerm;
	}

	public String getEditAndDocPerm() {
		return editAndDocPerm;
	}

	public void setEditAndDocPerm(String editAndDocPerm) {
		this.editAndDocPerm = editAndDocPerm;
	}

	public String getCopyPerm() {
		return copyPerm;
	}

	public void setCopyPerm(String copyPerm) {
		this.copyPerm = copyPerm;
	}

	public String getInputPerm() {
		return inputPerm;
	}

	public void setInputPerm(String inputPerm) {
		this.inputPerm = inputPerm;
	}

	public String getEditDoc() {
		return editDoc;
	}

	public void setEditDoc(String editDoc) {
		this.editDoc = editDoc;
	}

	public String getCommentVisit() {
		return commentVisit;
	}

	public void setCommentVisit(String commentVisit) {
		this.commentVisit = commentVisit;
	}

	public String getDocPassword() {
		return docPassword;
	}

	public void setDocPassword(String docPassword) {
		this.docPassword = docPassword;
	}

	public String getExportHiddenRow() {
		return exportHiddenRow;
	}

	public void setExportHiddenRow(String exportHiddenRow) {
		this.exportHiddenRow = exportHiddenRow;
	}

	public String getExportLink() {
		return exportLink;
	}

	public void setExportLink(String exportLink) {
		this.exportLink = exportLink;
	}

	public String getExportHiddenCol() {
		return exportHiddenCol;
	}

	public void setExportHiddenCol(String exportHiddenCol) {
		this.exportHiddenCol = exportHiddenCol;
	}

	public String getPageMark() {
		return pageMark;
	}

	public void setPageMark(String pageMark) {
		this.pageMark = pageMark;
	}

	public String getReportUnit() {
		// Only the empty string is tested, so setReportUnit(null) makes this getter return null
		// rather than "0".
		if ("".equals(reportUnit)) {
			return "0";
		}
		return reportUnit;
	}

	public void setReportUnit(String reportUnit) {
		this.reportUnit = reportUnit;
	}

	public String getDispRatio() {
		// An empty ratio reads as "100", while a non-empty value such as "75" is returned as
		// stored.
		if ("".equals(dispRatio)) {
			return "100";
		}
		return dispRatio;
	}

	public void setDispRatio(String dispRatio) {
		this.dispRatio = dispRatio;
	}

	public List getDatasets() {
		return datasets;
	}

	public void setDatasets(List datasets) {
		this.datasets = datasets;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getCacheID() {
		return cacheID;
	}

	public void setCacheID(String cacheID) {
		this.cacheID = cacheID;
	}

	public String getPageHeaderAndFooterYMode() {
		// Because the empty literal is the receiver of equals, a null field does not throw: it
		// skips the branch and is returned as null. Only "" maps to "0", and the title and table
		// mode getters follow the same rule.
		if ("".equals(this.pageHeaderAndFooterYMode)) {
			return "0";
		}
		return pageHeaderAndFooterYMode;
	}

	public void setPageHeaderAndFooterYMode(String pageHeaderAndFooterYMode) {
		this.pageHeaderAndFooterYMode = pageHeaderAndFooterYMode;
	}

	public String getTitleYMode() {
		if ("".equals(titleYMode)) {
			return "0";
		}
		return titleYMode;
	}

	public void setTitleYMode(String titleYMode) {
		this.titleYMode = titleYMode;
	}

	public String getPageHeaderAndFooterXMode() {
		if ("".equals(this.pageHeaderAndFooterXMode)) {
			return "0";
		}
		return pageHeaderAndFooterXMode;
	}

	public void setPageHeaderAndFooterXMode(String pageHeaderAndFooterXMode) {
		this.pageHeaderAndFooterXMode = pageHeaderAndFooterXMode;
	}

	public String getTitleXMode() {
		if ("".equals(this.titleXMode)) {
			return "0";
		}
		return titleXMode;
	}

	public void setTitleXMode(String titleXMode) {
		this.titleXMode = titleXMode;
	}

	public String getRowTableHeaderAndFooterMode() {
		// The row and column table header-and-footer modes also test only for empty and default to
		// "0".
		if ("".equals(this.rowTableHeaderAndFooterMode)) {
			return "0";
		}
		return rowTableHeaderAndFooterMode;
	}

	public void setRowTableHeaderAndFooterMode(String rowTableHeaderAndFooterMode) {
		this.rowTableHeaderAndFooterMode = rowTableHeaderAndFooterMode;
	}

	public String getColTableHeaderAndFooterMode() {
		if ("".equals(this.colTableHeaderAndFooterMode)) {
			return "0";
		}
		return colTableHeaderAndFooterMode;
	}

	public void setColTableHeaderAndFooterMode(String colTableHeaderAndFooterMode) {
		this.colTableHeaderAndFooterMode = colTableHeaderAndFooterMode;
	}

	public byte[] getBackgroundImgByteArray() {
		return backgroundImgByteArray;
	}

	public void setBackgroundImgByteArray(byte[] backgroundImgByteArray) {
		this.backgroundImgByteArray = backgroundImgByteArray;
	}

	/**
	 * Like the other collections, returns the live list created at construction or the one last
	 * set.
	 */
	public List getFlowVarArrayCollection() {
		return flowVarArrayCollection;
	}

	public void setFlowVarArrayCollection(List flowVarArrayCollection) {
		this.flowVarArrayCollection = flowVarArrayCollection;
	}

	/**
	 * Returns the stored value with no fallback, so a caller who sets "" reads "" back, unlike the
	 * layout getters.
	 */
	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getOffInputReport() {
		return offInputReport;
	}

	public void setOffInputReport(String offInputReport) {
		this.offInputReport = offInputReport;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public String getUpdateSubmitType() {
		return updateSubmitType;
	}

	public void setUpdateSubmitType(String updateSubmitType) {
		this.updateSubmitType = updateSubmitType;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * No fallback here: the "1" default lives only in the field initialiser, so
	 * setPaperColumnNum("") makes this return "".
	 */
	public String getPaperColumnNum() {
		return paperColumnNum;
	}

	public void setPaperColumnNum(String paperColumnNum) {
		this.paperColumnNum = paperColumnNum;
	}

	public String getGroupHeaderColumnRepeated() {
		return groupHeaderColumnRepeated;
	}

	public void setGroupHeaderColumnRepeated(String groupHeaderColumnRepeated) {
		this.groupHeaderColumnRepeated = groupHeaderColumnRepeated;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public List getTotalValids() {
		return totalValids;
	}

	public void setTotalValids(List totalValids) {
		this.totalValids = totalValids;
	}

	/**
	 * Returns the SheetVO created at construction unless a setter has replaced it. setSheet(null)
	 * makes this return null.
	 */
	public SheetVO getSheet() {
		return sheet;
	}

	public void setSheet(SheetVO sheet) {
		this.sheet = sheet;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	/**
	 * commonQuery starts empty, as does the field of the same name in ReportGroupVO, and this
	 * class never reads or copies that group-level field.
	 */
	public String getCommonQuery() {
		return commonQuery;
	}

	public void setCommonQuery(String commonQuery) {
		this.commonQuery = commonQuery;
	}
}
