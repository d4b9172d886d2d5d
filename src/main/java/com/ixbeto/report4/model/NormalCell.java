/*
 * Represents a report definition cell as a plain bean. It holds the stored and display values,
 * format, font and alignment, four border sets and a diagonal, the merge area, expansion and
 * paging flags, link and tip text, and optional input, graph, barcode and subreport attachments.
 * Nothing is validated. The only derived values are isMerged, which follows mergedArea, and
 * getExpMap(true), which creates the expression map on demand. Object fields stay null until set.
 * A new cell starts visible, with font Dialog at size 12, and has non-zero fore color, back color,
 * cell type and diagonal style.
 */
package com.ixbeto.report4.model;

import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BarcodeProperty;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.CellGraphConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.SubRptProperty;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.input.InputProperty;

import java.io.Serializable;

/**
 * 报表定义中的单元格
 */
public class NormalCell implements INormalCell, Serializable {
	/**
	 * Default serialization matches fields by name under the fixed serialVersionUID of 1, so
	 * renaming or retyping any field below changes what older serialized cells read back as.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * CalcContext.getVariable returns this field when an expression names the cell. A null here
	 * therefore reads as a variable whose value is null, not as a missing name.
	 */
	private Object value;
	private String format;
	/**
	 * This is kept separate from value; setting either one never changes the other.
	 */
	private Object dispValue;
	/**
	 * A new cell starts visible and with both hidden flags false.
	 */
	private boolean visible = true;
	private boolean rowHidden;
	private boolean colHidden;
	/**
	 * Colors are stored as plain ints. These two are the only colors with non-zero defaults; all
	 * border colors and the diagonal color start at 0.
	 */
	private int foreColor = 0xFF000000;
	private int backColor = 0xFFFFFFFF;
	/**
	 * The mode and alignment codes are bytes whose meaning is defined outside this class; a new
	 * cell holds 0 in each.
	 */
	private byte adjustSizeMode;
	private boolean textWrap;
	private byte hAlign;
	private byte vAlign;
	private float indent;
	/**
	 * Dialog is one of Java's logical font names. fontSize is a short, so sizes above 32767 cannot
	 * be stored.
	 */
	private String fontName = "Dialog";
	private short fontSize = 12;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private byte extendMode;
	/**
	 * The head names are plain text; nothing here checks that they name real cells.
	 */
	private String leftHead;
	private String topHead;
	private String hyperlink;
	private String hyperlinkWindow;
	/**
	 * All of the paging and splitting flags start false.
	 */
	private boolean stretchWhenPaged;
	private boolean breakPageAfterRow;
	private boolean breakPageAfterCol;
	private boolean splitted;
	private String varName;
	private String htmlEvent;
	private String tip;
	private String notes;
	/**
	 * No setter in this class touches modified, so code that tracks edits has to set it
	 * explicitly.
	 */
	private boolean modified;
	private byte toExcelMode;
	/**
	 * cellType and diagonalStyle are the only byte codes with non-zero defaults, so a 0 in either
	 * is a deliberate setting rather than the default.
	 */
	private byte cellType = -64; // 文本格，同设计器的缺省
	private String cellStyleName;
	/**
	 * Each of the four border prefixes has a style, a color and a width. All start at 0, and the
	 * setters do not keep the three of a side consistent with each other.
	 */
	private byte tbStyle;
	private byte lbStyle;
	private byte bbStyle;
	private byte rbStyle;
	private int tbColor;
	private int lbColor;
	private int bbColor;
	private int rbColor;
	private float tbWidth;
	private float lbWidth;
	private float bbWidth;
	private float rbWidth;
	/**
	 * The diagonal has the same three parts as a border, but only its style starts non-zero.
	 */
	private int diagonalColor;
	private byte diagonalStyle = 80; // 无斜线，同设计器的缺省
	private float diagonalWidth;
	/**
	 * isMerged depends only on this field, so assigning null makes the cell unmerged as far as
	 * this class is concerned.
	 */
	private Area mergedArea;
	/**
	 * This field is created on demand by getExpMap(true). customPropertiesMap and the attachments
	 * below stay null until a setter supplies them.
	 */
	private IByteMap expMap;
	private IByteMap customPropertiesMap;
	private InputProperty inputProperty;
	private GraphProperty graphProperty;
	private DMGraphProperty dmGraphProperty;
	private CellGraphConfig cellGraphConfig;
	private BarcodeProperty barcodeProperty;
	private SubRptProperty subRptProperty;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Object getDispValue() {
		return dispValue;
	}

	public void setDispValue(Object dispValue) {
		this.dispValue = dispValue;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getRowHidden() {
		return rowHidden;
	}

	public void setRowHidden(boolean rowHidden) {
		this.rowHidden = rowHidden;
	}

	public boolean getColHidden() {
		return colHidden;
	}

	public void setColHidden(boolean colHidden) {
		this.colHidden = colHidden;
	}

	public int getForeColor() {
		return foreColor;
	}

	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}

	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public byte getAdjustSizeMode() {
		return adjustSizeMode;
	}

	public void setAdjustSizeMode(byte adjustSizeMode) {
		this.adjustSizeMode = adjustSizeMode;
	}

	public boolean isTextWrap() {
		return textWrap;
	}

	public void setTextWrap(boolean textWrap) {
		this.textWrap = textWrap;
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

	public float getIndent() {
		return indent;
	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public short getFontSize() {
		return fontSize;
	}

	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public byte getExtendMode() {
		return extendMode;
	}

	public void setExtendMode(byte extendMode) {
		this.extendMode = extendMode;
	}

	public String getLeftHead() {
		return leftHead;
	}

	public void setLeftHead(String leftHead) {
		this.leftHead = leftHead;
	}

	public String getTopHead() {
		return topHead;
	}

	public void setTopHead(String topHead) {
		this.topHead = topHead;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getHyperlinkWindow() {
		return hyperlinkWindow;
	}

	public void setHyperlinkWindow(String hyperlinkWindow) {
		this.hyperlinkWindow = hyperlinkWindow;
	}

	public boolean isStretchWhenPaged() {
		return stretchWhenPaged;
	}

	public void setStretchWhenPaged(boolean stretchWhenPaged) {
		this.stretchWhenPaged = stretchWhenPaged;
	}

	public boolean isBreakPageAfterRow() {
		return breakPageAfterRow;
	}

	public void setBreakPageAfterRow(boolean breakPageAfterRow) {
		this.breakPageAfterRow = breakPageAfterRow;
	}

	public boolean isBreakPageAfterCol() {
		return breakPageAfterCol;
	}

	public void setBreakPageAfterCol(boolean breakPageAfterCol) {
		this.breakPageAfterCol = breakPageAfterCol;
	}

	public boolean isSplitted() {
		return splitted;
	}

	public void setSplitted(boolean splitted) {
		this.splitted = splitted;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	/**
	 * The accessors capitalize HTML while the field does not, so serialization uses the field name
	 * htmlEvent.
	 */
	public String getHTMLEvent() {
		return htmlEvent;
	}

	public void setHTMLEvent(String htmlEvent) {
		this.htmlEvent = htmlEvent;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public byte getToExcelMode() {
		return toExcelMode;
	}

	public void setToExcelMode(byte toExcelMode) {
		this.toExcelMode = toExcelMode;
	}

	public byte getCellType() {
		return cellType;
	}

	/**
	 * Any byte is accepted. Nothing here checks that attachments such as graphProperty or
	 * barcodeProperty match the chosen type.
	 */
	public void setCellType(byte cellType) {
		this.cellType = cellType;
	}

	public String getCellStyleName() {
		return cellStyleName;
	}

	public void setCellStyleName(String cellStyleName) {
		this.cellStyleName = cellStyleName;
	}

	public byte getTBStyle() {
		return tbStyle;
	}

	public void setTBStyle(byte tbStyle) {
		this.tbStyle = tbStyle;
	}

	public byte getLBStyle() {
		return lbStyle;
	}

	public void setLBStyle(byte lbStyle) {
		this.lbStyle = lbStyle;
	}

	public byte getBBStyle() {
		return bbStyle;
	}

	public void setBBStyle(byte bbStyle) {
		this.bbStyle = bbStyle;
	}

	public byte getRBStyle() {
		return rbStyle;
	}

	public void setRBStyle(byte rbStyle) {
		this.rbStyle = rbStyle;
	}

	public int getTBColor() {
		return tbColor;
	}

	public void setTBColor(int tbColor) {
		this.tbColor = tbColor;
	}

	public int getLBColor() {
		return lbColor;
	}

	public void setLBColor(int lbColor) {
		this.lbColor = lbColor;
	}

	public int getBBColor() {
		return bbColor;
	}

	public void setBBColor(int bbColor) {
		this.bbColor = bbColor;
	}

	public int getRBColor() {
		return rbColor;
	}

	public void setRBColor(int rbColor) {
		this.rbColor = rbColor;
	}

	public float getTBWidth() {
		return tbWidth;
	}

	public void setTBWidth(float tbWidth) {
		this.tbWidth = tbWidth;
	}

	public float getLBWidth() {
		return lbWidth;
	}

	public void setLBWidth(float lbWidth) {
		this.lbWidth = lbWidth;
	}

	public float getBBWidth() {
		return bbWidth;
	}

	public void setBBWidth(float bbWidth) {
		this.bbWidth = bbWidth;
	}

	public float getRBWidth() {
		return rbWidth;
	}

	public void setRBWidth(float rbWidth) {
		this.rbWidth = rbWidth;
	}

	public int getDiagonalColor() {
		return diagonalColor;
	}

	public void setDiagonalColor(int diagonalColor) {
		this.diagonalColor = diagonalColor;
	}

	public byte getDiagonalStyle() {
		return diagonalStyle;
	}

	public void setDiagonalStyle(byte diagonalStyle) {
		this.diagonalStyle = diagonalStyle;
	}

	public float getDiagonalWidth() {
		return diagonalWidth;
	}

	public void setDiagonalWidth(float diagonalWidth) {
		this.diagonalWidth = diagonalWidth;
	}

	public Area getMergedArea() {
		return mergedArea;
	}

	/**
	 * Storing an Area is all it takes to make isMerged true. The area is not checked against this
	 * cell's position.
	 */
	public void setMergedArea(Area mergedArea) {
		this.mergedArea = mergedArea;
	}

	/**
	 * Unlike the expression map, this map is never created on demand; callers get null until
	 * setCustomPropertiesMap is called.
	 */
	public IByteMap getCustomPropertiesMap() {
		return customPropertiesMap;
	}

	public void setCustomPropertiesMap(IByteMap customPropertiesMap) {
		this.customPropertiesMap = customPropertiesMap;
	}

	/**
	 * The input, graph, cell graph, barcode and subreport attachments are independent; setting one
	 * never clears another.
	 */
	public InputProperty getInputProperty() {
		return inputProperty;
	}

	public void setInputProperty(InputProperty inputProperty) {
		this.inputProperty = inputProperty;
	}

	public GraphProperty getGraphProperty() {
		return graphProperty;
	}

	public void setGraphProperty(GraphProperty graphProperty) {
		this.graphProperty = graphProperty;
	}

	public DMGraphProperty getDMGraphProperty() {
		return dmGraphProperty;
	}

	public void setDMGraphProperty(DMGraphProperty dmGraphProperty) {
		this.dmGraphProperty = dmGraphProperty;
	}

	public CellGraphConfig getCellGraphConfig() {
		return cellGraphConfig;
	}

	public void setCellGraphConfig(CellGraphConfig cellGraphConfig) {
		this.cellGraphConfig = cellGraphConfig;
	}

	public BarcodeProperty getBarcodeProperty() {
		return barcodeProperty;
	}

	public void setBarcodeProperty(BarcodeProperty barcodeProperty) {
		this.barcodeProperty = barcodeProperty;
	}

	public SubRptProperty getSubRptProperty() {
		return subRptProperty;
	}

	public void setSubRptProperty(SubRptProperty subRptProperty) {
		this.subRptProperty = subRptProperty;
	}

	/**
	 * This plain getter returns null when no map exists and never creates one.
	 */
	public IByteMap getExpMap() {
		return expMap;
	}

	/**
	 * A map is created only when none exists and create is true. Later calls return that same
	 * instance, as they do for a map supplied through setExpMap.
	 */
	public IByteMap getExpMap(boolean create) {
		if (expMap == null && create) {
			expMap = new ByteMap();
		}
		return expMap;
	}

	/**
	 * Passing null clears the map, after which getExpMap(true) builds a new empty one.
	 */
	public void setExpMap(IByteMap expMap) {
		this.expMap = expMap;
	}

	/**
	 * This value is derived, not stored: it is true exactly when a merged area has been set.
	 */
	public boolean isMerged() {
		return mergedArea != null;
	}
}
