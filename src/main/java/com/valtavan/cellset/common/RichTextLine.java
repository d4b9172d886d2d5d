/*
 * Collects the rich-text runs of one line and computes where each one is drawn vertically. Each
 * addRichTextElement call raises height and textHeight to the largest run seen so far and records
 * whether any subscript or superscript run is present. Runs should be added, and setBaseY called,
 * before getElementY is read, because it depends on all of these values.
 */
package com.valtavan.cellset.common;

import java.util.ArrayList;

public class RichTextLine {

	public boolean hasSubScript = false;
	public boolean hasSuperScript = false;
	public int baseY;
	public int height;
	public int textHeight;
	/**
	 * The list is created lazily and holds RichTextElement objects.
	 */
	private ArrayList elements = null;
	
	public RichTextLine(){
	}
	
	/**
	 * This constructor does not compute height or textHeight from the given list; both stay 0
	 * until addRichTextElement is called.
	 */
	public RichTextLine(ArrayList elements, boolean hasSub, boolean hasSuper){
		this.elements = elements;
		this.hasSubScript = hasSub;
		this.hasSuperScript = hasSuper;
	}

	private int getElementLineHeight(RichTextElement ele){
		if(ele == null){
			return 0;
		}

		return ele.getLineHeight();
	}
	
	private int getElementTextHeight(RichTextElement ele){
		if(ele == null){
			return 0;
		}
		
		return ele.getTextHeight();
	}
	
	public void addRichTextElement(RichTextElement ele){
		if(ele == null){
			return;
		}
		if(elements == null){
			elements = new ArrayList();
		}
		elements.add(ele);
		// The script flags are only ever set, never cleared.
		if(!hasSubScript){
			if(ele.scriptType == RichTextUtil.RICH_SCRIPT_SUB){
				hasSubScript = true;
			}
		}

		if(!hasSuperScript){
			if(ele.scriptType == RichTextUtil.RICH_SCRIPT_SUPER){
				hasSuperScript = true;
			}
		}
		
		// height keeps the largest line height among added runs, and textHeight keeps the largest
		// text height.
		int lineHeight = getElementLineHeight(ele);
		this.height = (lineHeight > this.height)? lineHeight: this.height;
		
		int textHeight = getElementTextHeight(ele);
		this.textHeight = (textHeight > this.textHeight)? textHeight: this.textHeight;
	}
	
	public int count(){
		if(elements == null){
			return 0;
		}else{
			return elements.size();
		}
	}
	
	public RichTextElement getElement(int index){
		// An index past the end gives null; a negative index reaches ArrayList.get, which throws
		// IndexOutOfBoundsException.
		if(elements == null || elements.size() <= index){
			return null;
		}else{
			return (RichTextElement)elements.get(index);
		}
	}
	
	public int getElementX(int index){
		RichTextElement ele = null;
		if(elements == null || elements.size() <= index){
			return 0;
		}else{
			ele = (RichTextElement)elements.get(index);
			return getElementX(ele);
		}
	}
	
	public int getElementX(RichTextElement ele){
		if(ele == null){
			return 0;
		}else{
			return ele.getDrawX();
		}
	}
	
	public int getElementY(int index){
		RichTextElement ele = null;
		if(elements == null || elements.size() <= index){
			// ele is null on this path, so the call returns the line height rather than a
			// position.
			return getElementY(ele);
		}else{
			ele = (RichTextElement)elements.get(index);
			return getElementY(ele);
		}
	}
	
	public int getElementY(RichTextElement ele){
		// The baseline sits at the bottom of the line, raised by half the extra leading and by
		// RISE when a subscript is present. For example, with baseY 100, height 20, textHeight 16
		// and no scripts, this gives 120 - 2 = 118, and a normal run draws at 118.
		int drawBaseY = this.baseY + getLineHeight();
		if(this.textHeight < this.height){
			drawBaseY -= (this.height - this.textHeight) / 2;
		}
		if(hasSubScript){
			drawBaseY -= RichTextUtil.RICH_SCRIPT_RISE;
		}
		if(ele == null){
			return getLineHeight();
		}else{
			return drawBaseY - ele.getDrawY();
		}
	}
	
	/**
	 * RISE is added once for each script kind present on the line, making room both above and
	 * below the text.
	 */
	public int getLineHeight(){
		int h = this.height;
		if(hasSuperScript){
			h += RichTextUtil.RICH_SCRIPT_RISE;
		}
		if(hasSubScript){
			h += RichTextUtil.RICH_SCRIPT_RISE;
		}
		return h;
	}
	
	protected void setBaseY(int baseY){
		this.baseY = baseY;
	}
}
