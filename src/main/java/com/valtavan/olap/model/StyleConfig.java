package com.valtavan.olap.model;

import java.awt.Color;

public class StyleConfig{

	private Color backColor;
	private boolean bold = false;
	private String fontName = "Dialog";
	/**
	 * Held as a short, so StyleConfigs.load cannot store sizes above 32767, because
	 * Short.parseShort throws on them.
	 */
	private short fontSize = 12;
	private Color foreColor;
	private byte hAlign;
	private boolean italic;
	private String title;
	private boolean underline;
	private byte vAlign;
	
	/**
	 * StyleConfigs.load keeps these values when an attribute is empty in the file. fontName and
	 * fontSize keep their field initializers, "Dialog" and 12.
	 */
	public StyleConfig(){
		bold = false;
		italic = false;
		underline = false;
		foreColor = Color.black;
		backColor = Color.white;
		// This is the same -1 that TempletConfig's constructor uses for horizontal align. It is
		// stored here without interpretation.
		hAlign = -1;
		vAlign = 0;
	}
	
	/**
	 * @return Returns the backColor.
	 */
	public Color getBackColor() {
		return backColor;
	}
	
	/**
	 * @return Returns the fontName.
	 */
	public String getFontName() {
		return fontName;
	}
	
	/**
	 * @return Returns the fontSize.
	 */
	public short getFontSize() {
		return fontSize;
	}
	
	/**
	 * @return Returns the foreColor.
	 */
	public Color getForeColor() {
		return foreColor;
	}

	public byte getHAlign() {
		return hAlign;
	}
	public String getTitle() {
		return title;
	}
	public byte getVAlign() {
		return vAlign;
	}
	/**
	 * @return Returns the bold.
	 */
	public boolean isBold() {
		return bold;
	}
	
	/**
	 * @return Returns the italic.
	 */
	public boolean isItalic() {
		return italic;
	}
	
	/**
	 * @return Returns the underline.
	 */
	public boolean isUnderline() {
		return underline;
	}
	/**
	 * @param backColor The backColor to set.
	 */
	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}
	/**
	 * @param isBold The isBold to set.
	 */
	public void setBold(boolean isBold) {
		this.bold = isBold;
	}
	
	/**
	 * @param fontName The fontName to set.
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	/**
	 * @param fontSize The fontSize to set.
	 */
	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}
	/**
	 * @param foreColor The foreColor to set.
	 */
	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}
	/**
	 * @param align The horizontal align to set.
	 */
	public void setHAlign(byte align) {
		this.hAlign = align;
	}
	/**
	 * @param italic The italic to set.
	 */
	public void setItalic(boolean italic) {
		this.italic = italic;
	}
	/**
	 * @param listName The title to set.
	 */
	public void setTitle(String listName) {
		this.title = listName;
	}
	/**
	 * @param underline The underline to set.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	/**
	 * @param align The vertical align to set.
	 */
	public void setVAlign(byte align) {
		this.vAlign = align;
	}
	public String toString(){
		return null;
	}
}
