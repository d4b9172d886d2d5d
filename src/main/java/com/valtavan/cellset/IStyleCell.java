/*
 * Extends the basic cell contract with IStyle and with the display and editing properties a styled
 * cell carries: type and default value, format, font, colors, a diagonal line and four border
 * groups, merge counts, alignment, indent, wrapping, visibility, editing flags, notes, validity,
 * tips, hyperlinks and an edit style. Colors are passed as int values, line styles as bytes and
 * line widths as floats. createCellStyleFormCell returns a CellStyle and setCellStyleToCell takes
 * one, which lets style settings move between the cell and a CellStyle object.
 */
package com.valtavan.cellset;

import com.valtavan.common.IRecord;
import com.valtavan.dm.EditStyle;

public interface IStyleCell extends INormalCell, IStyle {


	public byte getType();
	
	public void setType(byte type);
	
	public Object getDefValue();
	public void setDefValue(Object value);
	
	public String getVarName();
	public void setVarName(String varName);
	
	public String getFormat();
	
	public void setFormat(String format);
	
	public boolean isSplitted();
	
	public void setSplitted(boolean rowSplited);
	
	public CellStyle createCellStyleFormCell();  
	
	public void setCellStyleToCell(CellStyle cellStyle);
	
	public String getFontName();
	
	public void setFontName(String fontName);
	
	public short getFontSize();
	
	public void setFontSize(short fontSize);
	
	public boolean isBold();
	
	public void setBold(boolean bold);
	
	public boolean isItalic();
	
	public void setItalic(boolean italic);
	
	public boolean isUnderline();
	
	public void setUnderline(boolean underline);
	
	public int getForeColor();
	
	public void setForeColor(int color);
	
	public int getBackColor();
	
	public void setBackColor(int color);
	/**
	 * The diagonal line uses the same color, style and width triple as each of the four border
	 * groups that follow.
	 */
	public int getDiagonalColor();
	
	public void setDiagonalColor(int color);
	
	public byte getDiagonalStyle();
	
	public void setDiagonalStyle(byte style);
	
	public float getDiagonalWidth();
	
	public void setDiagonalWidth(float width);
	
	public int getLBColor();
	
	public void setLBColor(int color);

	public byte getLBStyle();
	
	public void setLBStyle(byte style);
	
	public float getLBWidth();
	
	public void setLBWidth(float width);
	
	public int getRBColor();
	
	public void setRBColor(int color);
	
	public byte getRBStyle();
	
	public void setRBStyle(byte style);
	
	public float getRBWidth();
	
	public void setRBWidth(float width);
	
	public int getTBColor();
	
	public void setTBColor(int color);
	
	public byte getTBStyle();
	
	public void setTBStyle(byte style);
	
	public float getTBWidth();
	
	public void setTBWidth(float width);
	
	
	public int getBBColor();
	
	public void setBBColor(int color);
	
	public byte getBBStyle();
	
	public void setBBStyle(byte style);
	
	public float getBBWidth();
	
	public void setBBWidth(float width);
	
	public boolean isRequired();
	
	public void setRequired(boolean required);
	
	/**
	 * Merge size is set only through the two count setters; isMerged, getEndCol and getEndRow have
	 * no setters here, so implementations work them out from other state.
	 */
	public int getColMergedCount();
	
	public void setColMergedCount(int count);
	
	public int getRowMergedCount();
	
	public boolean isMerged();
	
	public int getEndCol();
	
	public int getEndRow();
	
	public void setRowMergedCount(int count);
	
	public byte getHAlign();
	
	public void setHAlign(byte align);
	
	public byte getVAlign();
	
	public void setVAlign(byte vAlign);
	
	public float getIndent();
	
	public void setIndent(float indent);
	
	public byte getExportMode();
	
	public void setExportMode(byte exportMode);
	
	
	public boolean isTextWrap();

	public void setTextWrap(boolean autoWrap);
	
	public boolean isVisible();
	
	public void setVisible(boolean visible);

	public String getStyleName();
	
	public void setStyleName(String style);
	
	public byte getEditable();
	
	public void setEditable(byte editable);
	
	public byte getFocusable();
	
	public void setFocusable(byte focusable);
	
	public byte getAdjustSizeMode();
	
	/**
	 * getTypeObject returns Object while setTypeObject takes an IRecord, so callers cast the
	 * result before using IRecord methods on it.
	 */
	public Object getTypeObject();
	
	public void setTypeObject(IRecord editStyle);
	
	
	public void setAdjustSizeMode(byte adjustSizeMode);
	
	
		
	public String getNotes();

	public void setNotes(String notes);
	
	public boolean isPassword();
	
	public void setPassword(boolean pass);
	
	public CellGraphConfig getCellGraphConfig();

	public void setCellGraphConfig(CellGraphConfig graphConfig);
	
	
	public String getValidity();

	
	public void setValidity(String validity);

	
	public String getTip();

	
	public void setTip(String tip);

	
	public boolean isEmptyIsNull();

	
	public void setEmptyIsNull(boolean emptyIsNull);
	
	public int getLimit();
	
	public void setLimit(int limit);
	
	public String getHyperlink();
	
	public void setHyperlink(String hyperlink);

	public String getHyperlinkWindow();

	
	public void setHyperlinkWindow(String hyperlinkWindow);
	
	
	
	public String getHTMLEvent();
	
	public void setHTMLEvent(String HTMLEvent);
	
	
	
	/**
	 * The edit style has its own typed accessors next to the generic getTypeObject and
	 * setTypeObject.
	 */
	public EditStyle getEditStyle();

	
	public void setEditStyle(EditStyle editStyle);
}
