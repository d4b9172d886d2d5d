/*
 * Holds one run of rich text with its font, colour, style and script attributes, and derives the
 * metrics used to lay it out. The constructor fixes a vertical offset for subscript and
 * superscript runs. RichTextLine reads the draw offsets, line height and text height to place the
 * run. The horizontal offset stays 0 until setDrawX is called.
 */
package com.valtavan.cellset.common;

public class RichTextElement {

	public int fontColor = 0;
	public boolean isBold = false;
	public boolean isItalic = false;
	public boolean isUnderline = false;
	public short fontSize = -1;
	public String fontName = null;
	public byte scriptType = RichTextUtil.RICH_SCRIPT_NORMAL;
	public boolean breakLine = false;
	public int lineHeight = 0;
	public byte multi = RichTextUtil.RICH_PARA_NONE;
	
	public String text = null;
		
	private int drawX;
	private int drawY;
	
	public RichTextElement(String text, String fontName, short fontSize, int fontColor, boolean isBold, boolean isItalic, boolean isUnderline, byte scriptType, int lineHeight, byte multi){
		// Delegates with breakLine set to false.
		this(text, fontName, fontSize, fontColor, isBold, isItalic, isUnderline, scriptType, false, lineHeight, multi);
	}
	
	public RichTextElement(String text, String fontName, short fontSize, int fontColor, boolean isBold, boolean isItalic, boolean isUnderline, byte scriptType, boolean breakLine, int lineHeight, byte multi){
		this.text = text;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.isUnderline = isUnderline;
		this.scriptType = scriptType;
		this.breakLine = breakLine;
		this.lineHeight = lineHeight;
		this.multi = multi;
		
		// Subscript runs shift down by RISE and superscript runs shift up. For example, with
		// fontSize 20 the shift up is 20 * (1 - ZOOM) + RISE, truncated to int. Normal runs keep
		// drawY at 0.
		if(scriptType == RichTextUtil.RICH_SCRIPT_SUB){
			this.drawY = -RichTextUtil.RICH_SCRIPT_RISE;
		}else if(scriptType == RichTextUtil.RICH_SCRIPT_SUPER){
			this.drawY = (int)(fontSize * (1.0F - RichTextUtil.RICH_SCRIPT_ZOOM) + (float)RichTextUtil.RICH_SCRIPT_RISE);
		}
	}
	
	public short getDrawSize(){
		// Sub- and superscript runs draw at fontSize scaled by ZOOM and truncated; normal runs
		// draw at fontSize unchanged.
		if(scriptType != RichTextUtil.RICH_SCRIPT_NORMAL){
			return (short)(int)(fontSize * RichTextUtil.RICH_SCRIPT_ZOOM);
		}else{
			return fontSize;
		}
	}
	
	protected int getDrawX(){
		return this.drawX;
	}
	
	
	protected int getDrawY(){
		return this.drawY;
	}
	
	protected int getLineHeight(){
		int th = getTextHeight();
		int l = this.lineHeight;
		// In RICH_PARA_SETMUL mode lineHeight is a percentage of fontSize, using integer division:
		// 150 with fontSize 12 gives 18.
		if(multi == RichTextUtil.RICH_PARA_SETMUL){
			l = (l * fontSize) / 100;
		}
		// The result is never below the text height, and a lineHeight of 0 falls back to it. With
		// fontSize 12 the text height is 16, so 18 is kept while 10 would become 16.
		return (l != 0 && l >= th)? l: th; 
	}
	
	protected int getTextHeight(){
		// Text height is 1.35 × fontSize, truncated: fontSize 12 gives 16.
		return (int)(fontSize * 1.35);
	}
	
	protected void setDrawX(int drawX){
		this.drawX = drawX;
	}
}
