/*
 * Declares, as getter and setter pairs, everything a report cell carries. This covers stored and
 * display value, format, font and alignment, per-side borders, a diagonal line and the merge area.
 * It also covers expression and custom-property maps, and optional input, graph, barcode and
 * sub-report settings. The EXTEND_ constants are the values getExtendMode works with. PageBuilder
 * copies cells through Java serialization and then replaces each copy's merge area, so an
 * implementation handed to it must be Serializable or copying fails with a ReportError.
 */
package com.ixbeto.report4.usermodel;

import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.input.InputProperty;

/**
 * 报表单元格
 */
public interface INormalCell {
	/**
	 * 扩展方式：纵向扩展（设计器的缺省值，未设置的0与之相同）、横向扩展、不扩展。
	 * 单元格的值为多个时按此把它及其从属单元格展开，见Engine
	 */
	public static final byte EXTEND_VERTICAL = 16;
	public static final byte EXTEND_HORIZONTAL = 17;
	public static final byte EXTEND_FIXED = 18;

	public Object getValue();
	public void setValue(Object value);

	public String getFormat();
	public void setFormat(String format);

	/**
	 * Held apart from getValue, so the value a cell stores and the one it shows can differ.
	 */
	public Object getDispValue();
	public void setDispValue(Object dispValue);

	public boolean isVisible();
	public void setVisible(boolean visible);

	/**
	 * Per-cell hidden flags, kept apart from the row and column visibility on IRowCell and
	 * IColCell.
	 */
	public boolean getRowHidden();
	public void setRowHidden(boolean rowHidden);

	public boolean getColHidden();
	public void setColHidden(boolean colHidden);

	/**
	 * Colors are plain ints; this interface fixes no packing for them.
	 */
	public int getForeColor();
	public void setForeColor(int foreColor);

	public int getBackColor();
	public void setBackColor(int backColor);

	public byte getAdjustSizeMode();
	public void setAdjustSizeMode(byte adjustSizeMode);

	public boolean isTextWrap();
	public void setTextWrap(boolean textWrap);

	public byte getHAlign();
	public void setHAlign(byte hAlign);

	public byte getVAlign();
	public void setVAlign(byte vAlign);

	public float getIndent();
	public void setIndent(float indent);

	public String getFontName();
	public void setFontName(String fontName);

	/**
	 * Font size is a short and indent a float, so sizes are whole numbers while indents may be
	 * fractional.
	 */
	public short getFontSize();
	public void setFontSize(short fontSize);

	public boolean isBold();
	public void setBold(boolean bold);

	public boolean isItalic();
	public void setItalic(boolean italic);

	public boolean isUnderline();
	public void setUnderline(boolean underline);

	/**
	 * Expected to hold one of the EXTEND_ constants, though the byte type admits any value.
	 */
	public byte getExtendMode();
	public void setExtendMode(byte extendMode);

	public String getLeftHead();
	public void setLeftHead(String leftHead);

	public String getTopHead();
	public void setTopHead(String topHead);

	public String getHyperlink();
	public void setHyperlink(String hyperlink);

	public String getHyperlinkWindow();
	public void setHyperlinkWindow(String hyperlinkWindow);

	public boolean isStretchWhenPaged();
	public void setStretchWhenPaged(boolean stretchWhenPaged);

	public boolean isBreakPageAfterRow();
	public void setBreakPageAfterRow(boolean breakPageAfterRow);

	public boolean isBreakPageAfterCol();
	public void setBreakPageAfterCol(boolean breakPageAfterCol);

	public boolean isSplitted();
	public void setSplitted(boolean splitted);

	public String getVarName();
	public void setVarName(String varName);

	public String getHTMLEvent();
	public void setHTMLEvent(String htmlEvent);

	public String getTip();
	public void setTip(String tip);

	public String getNotes();
	public void setNotes(String notes);

	public boolean isModified();
	public void setModified(boolean modified);

	public byte getToExcelMode();
	public void setToExcelMode(byte toExcelMode);

	public byte getCellType();
	public void setCellType(byte cellType);

	public String getCellStyleName();
	public void setCellStyleName(String cellStyleName);

	/**
	 * Border settings come in four groups named TB, LB, BB and RB. Each group has a style byte
	 * here, plus an int color and a float width below. The diagonal line has the same three parts.
	 */
	public byte getTBStyle();
	public void setTBStyle(byte tbStyle);

	public byte getLBStyle();
	public void setLBStyle(byte lbStyle);

	public byte getBBStyle();
	public void setBBStyle(byte bbStyle);

	public byte getRBStyle();
	public void setRBStyle(byte rbStyle);

	public int getTBColor();
	public void setTBColor(int tbColor);

	public int getLBColor();
	public void setLBColor(int lbColor);

	public int getBBColor();
	public void setBBColor(int bbColor);

	public int getRBColor();
	public void setRBColor(int rbColor);

	public float getTBWidth();
	public void setTBWidth(float tbWidth);

	public float getLBWidth();
	public void setLBWidth(float lbWidth);

	public float getBBWidth();
	public void setBBWidth(float bbWidth);

	public float getRBWidth();
	public void setRBWidth(float rbWidth);

	public int getDiagonalColor();
	public void setDiagonalColor(int diagonalColor);

	public byte getDiagonalStyle();
	public void setDiagonalStyle(byte diagonalStyle);

	public float getDiagonalWidth();
	public void setDiagonalWidth(float diagonalWidth);

	/**
	 * In a page built by PageBuilder, null means the cell is not merged. Every cell of one merged
	 * area returns the same Area object, with rows counted from the page's first row.
	 */
	public Area getMergedArea();
	public void setMergedArea(Area mergedArea);

	public IByteMap getExpMap();
	public void setExpMap(IByteMap expMap);

	/**
	 * Custom properties live in a byte-keyed map of their own, separate from the expression map.
	 */
	public IByteMap getCustomPropertiesMap();
	public void setCustomPropertiesMap(IByteMap customPropertiesMap);

	public InputProperty getInputProperty();
	public void setInputProperty(InputProperty inputProperty);

	public GraphProperty getGraphProperty();
	public void setGraphProperty(GraphProperty graphProperty);

	public DMGraphProperty getDMGraphProperty();
	public void setDMGraphProperty(DMGraphProperty dmGraphProperty);

	public CellGraphConfig getCellGraphConfig();
	public void setCellGraphConfig(CellGraphConfig cellGraphConfig);

	public BarcodeProperty getBarcodeProperty();
	public void setBarcodeProperty(BarcodeProperty barcodeProperty);

	public SubRptProperty getSubRptProperty();
	public void setSubRptProperty(SubRptProperty subRptProperty);

	/**
	 * 取表达式表，create为true且尚无时新建一个
	 */
	public IByteMap getExpMap(boolean create);

	/** 是否属于某个合并区域 */
	public boolean isMerged();
}
