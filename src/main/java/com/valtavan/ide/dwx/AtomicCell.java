/*
 * Records one property change on a row, column or cell of a cell set as an undoable command,
 * applied through a pair of static accessors keyed by the byte codes below. A caller creates an
 * instance for a target, picks the key with setProperty, gives a new value and/or expression, then
 * calls execute. execute reads the old data with getCellProperty, writes the new data with
 * setCellProperty, and returns a new action for the same target and key that holds what was
 * replaced, so running that action puts the old data back. Most keys have a plain value side and
 * many also have an expression side, chosen by the isExp flag.
 */
package com.valtavan.ide.dwx;

import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.EditStyle;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.swing.BorderDefine;

public class AtomicCell implements IAtomicCmd
{
	//ROW	
	static public final byte ROW_LEVEL=1;
	/**
	 * Value keys whose setter unboxes a primitive (this one through Number.floatValue, so any
	 * Number works) throw NullPointerException when given null, which execute depends on when only
	 * an expression is set.
	 */
	static public final byte ROW_HEIGHT=2;
	static public final byte ROW_TYPE=3;
	static public final byte ROW_VISIBLE=4;
	static public final byte ROW_BREAKPAGE=5;	
	static public final byte ROW_REPEATPERPAGE=6;	
	static public final byte ROW_NOTES=7;	
	static public final byte ROW_GROUPFIELDS=8;	

	//COL		
	static public final byte COL_WIDTH=11;
	static public final byte COL_VISIBLE=12;
	static public final byte COL_NOTES=13;

	//CELL	
	static public final byte CELL_VALUE=21;
	static public final byte CELL_FIELD=22;
	static public final byte CELL_FORMAT=23;
	static public final byte CELL_TYPE=24;
	/**
	 * Read back as an Integer and written only from an Integer; another wrapper such as Short
	 * fails the cast.
	 */
	static public final byte CELL_LIMIT=25;
	static public final byte CELL_VISIBLE=26;
	static public final byte CELL_BACKCOLOR=27;
	static public final byte CELL_FORECOLOR=28;
	static public final byte CELL_ADJUST=29;

	//STYLE
	static public final byte CELL_TEXTWRAP=31;
	static public final byte CELL_HALIGN=32;
	static public final byte CELL_VALIGN=33;
	static public final byte CELL_INDENT=34;	
	static public final byte CELL_FONTNAME=36;
	static public final byte CELL_FONTSIZE=37;
	static public final byte CELL_BOLD=38;
	static public final byte CELL_ITALIC=39;
	static public final byte CELL_UNDERLINE=40;
	/**
	 * This key and CELL_LINKWINDOW have only an expression side; with isExp false both accessors
	 * do nothing and the read returns null.
	 */
	static public final byte CELL_LINK=41;	
	static public final byte CELL_LINKWINDOW=42;
	static public final byte CELL_SPLITTED=45;

	//VAR	
	static public final byte CELL_VARNAME=51;
	static public final byte CELL_HTMLEVENT=52;
	static public final byte CELL_TIP=53;
	static public final byte CELL_NOTES=56;
	static public final byte CELL_EDITABLE=57;
		
	//EDIT
	static public final byte CELL_LEFTBORDER=71;
	/**
	 * Each border key carries a BorderDefine that bundles the side's style, color and width.
	 */
	static public final byte CELL_RIGHTBORDER=72;
	static public final byte CELL_TOPBORDER=73;
	static public final byte CELL_BOTTOMBORDER=74;
	/**
	 * Carried as an int array of two entries: the row merge count first, then the column merge
	 * count.
	 */
	static public final byte CELL_MERGE=76;
	static public final byte CELL_EDIT_STYLE=77;
	static public final byte CELL_DEFAULT=78;	
	static public final byte CELL_STYLE=80;
	/**
	 * Has only an expression side, like CELL_LINK.
	 */
	static public final byte CELL_VALIDATION=81;
	static public final byte CELL_FOCUSABLE=82;
	static public final byte CELL_EXPORTMODE=83;
	
	/**
	 * Must be a RowCell for ROW_ keys, a ColCell for COL_ keys and a NormalCell for every other
	 * key, or the accessors throw ClassCastException.
	 */
	private Object target;	
	private byte property;
	/**
	 * value and exp start as GC.NULL, which execute reads as "leave this side out"; null instead
	 * asks for that side to be cleared.
	 */
	private Object value;
	private String exp;
		
	public AtomicCell(Object target)
	{
		this.target = target;
		value = GC.NULL;
		exp = GC.NULL;
	}
	
	private boolean hasValueAndExp()
	{		
		// Compares by reference against the GC.NULL marker, so only a side that was never set
		// counts as missing.
		if( value != GC.NULL && exp != GC.NULL )
			return true;
		else
			return false;
	}
	
	private void swapValue(AtomicCell cell,Object newValue)
	{
	 	// The old value is read before the write so it can be stored in the returned action.
	 	Object obj = AtomicCell.getCellProperty(target,property,false);	 	
	 	if( newValue instanceof String )
	 	{
	 		// Strings that StringUtils.isValidString rejects, and the one-character string of char
	 		// code 127, are written as null instead of as text.
	 		if( !StringUtils.isValidString(newValue) || newValue.equals(new String(String.valueOf((char)127))) )
	 			newValue = null;
	 	}
	 	
	 	AtomicCell.setCellProperty(target,property,newValue,false);	 		 		
 		// The replaced value passes through setValue, so an invalid old string is also stored as
 		// null.
 		cell.setValue(obj);
	}
	
	private void swapExp(AtomicCell cell,String newExp)
	{
	 	// Expression reads return a String or null, so the cast holds for every key.
	 	String str = (String)AtomicCell.getCellProperty(target,property,true);	 	
	 	AtomicCell.setCellProperty(target,property,newExp,true);
	 		 		
 		cell.setExp(str);
	}

	/**
	 * Copies target, key and value but not exp; the copy's exp stays GC.NULL until swapExp fills
	 * it during execute.
	 */
	public Object clone()
	{
		AtomicCell result = new AtomicCell(target);
		result.setProperty(property);		
		result.setValue(this.value);	
		return result;
	}

	public IAtomicCmd execute()
	{
		// The copy becomes the returned action; the swaps overwrite its value and exp with the
		// data they replace.
		AtomicCell redoAction = (AtomicCell)clone();		
		// With no target nothing is applied and the copy goes back unchanged, still holding this
		// command's own value.
		if(target==null) return redoAction;
		
		if( hasValueAndExp() )
		{
			// Value is written before expression; both old entries end up in redoAction.
			swapValue( redoAction,value );
			swapExp( redoAction,exp );
		}
		else
		{
			// only one side is given: set it and clear the other
			if( value != GC.NULL )
			{
				swapValue( redoAction,value );
				// Passing null clears the expression; for keys without an expression side the
				// write does nothing and the read gives null.
				swapExp( redoAction,null );
			}
			if( exp != GC.NULL )
			{
				swapExp( redoAction,exp );
				try
				{
					// For value keys backed by a primitive, setCellProperty throws while unboxing
					// null, before anything is written. Example: CELL_BOLD with only an expression
					// runs setBoldExp, then ((Boolean)null).booleanValue() throws, the bold flag
					// stays as it was, and the catch records it.
					swapValue( redoAction,null );
				}
				catch( NullPointerException e )
				{
					// the value side cannot hold null: keep the current value
					redoAction.setValue( AtomicCell.getCellProperty(target,property,false) );
				}
			}
		}				
				
		// When neither side was given the target is untouched and the returned action is a plain
		// copy.
		return redoAction;		
	}

	/**
	 * The key decides both the cast of target and the member read; primitives are boxed so they
	 * can travel through value. Returns null for an unknown key or for a side the key does not
	 * have.
	 */
	public static Object getCellProperty(Object target,byte key,boolean isExp)
	{
		Object obj = null;
		switch(key)
		{
		case ROW_LEVEL:
			// Row keys have no expression side, so isExp true always yields null for them, as it
			// does for the column keys.
			if( !isExp ) obj = new Integer(((RowCell)target).getLevel()); break;		
		case ROW_HEIGHT:
			if( !isExp ) obj = new Float(((RowCell)target).getHeight());	 break;	
		case ROW_TYPE:
			if( !isExp ) obj = new Byte(((RowCell)target).getType()); break;	
		case ROW_VISIBLE:
			if( !isExp ) obj = new Boolean(((RowCell)target).isVisible()); break;	
		case ROW_BREAKPAGE:
			if( !isExp ) obj = new Boolean(((RowCell)target).isBreakPage());	break;
		case ROW_REPEATPERPAGE:
			if( !isExp ) obj = new Boolean(((RowCell)target).isRepeatPerPage());	break;
		case ROW_NOTES:
			if( !isExp ) obj = ((RowCell)target).getNotes();	 break;
		case ROW_GROUPFIELDS:
			if( !isExp ) obj = ((RowCell)target).getGroupFields();	 break;
		case COL_WIDTH:
			if( !isExp ) obj = new Float(((ColCell)target).getWidth()); break;	
		case COL_VISIBLE:
			if( !isExp ) obj = new Boolean(((ColCell)target).isVisible());	 break;
		case COL_NOTES:
			if( !isExp ) obj = ((ColCell)target).getNotes();	 break;
			
		case CELL_VALUE:
		 	// From here on target is cast to NormalCell; each key reads either its expression
		 	// string or its plain value.
		 	if( isExp )obj = ((NormalCell)target).getExpString();
		 	else obj = ((NormalCell)target).getValue(); 
		 	break;
		case CELL_FIELD:
		 	if( !isExp ) obj = new Byte(((NormalCell)target).getFieldCell());
		 	break;	 
		case CELL_FORMAT:
		 	if( isExp )obj = ((NormalCell)target).getFormatExp();
		 	else obj = ((NormalCell)target).getFormat(); 
		 	break;
		 case CELL_TYPE:
		 	if( !isExp )obj = new Byte(((NormalCell)target).getType()); break;
		 case CELL_LIMIT:
		 	if( !isExp )obj = new Integer(((NormalCell)target).getLimit());	 break;	 	
		 case CELL_VISIBLE:
		 	if( isExp )
		 		obj = ((NormalCell)target).getVisibleExp();
		 	else
		 		obj = new Boolean(((NormalCell)target).isVisible()); break;
		 case CELL_BACKCOLOR:
		 	if( isExp )
		 		obj = ((NormalCell)target).getBackColorExp();
		 	else
		 		obj = new Integer(((NormalCell)target).getBackColor()); break;
		 case CELL_FORECOLOR:
		 	if( isExp ) obj = ((NormalCell)target).getForeColorExp();
		 	else obj = new Integer(((NormalCell)target).getForeColor());	 break;
		case CELL_ADJUST:
			if( !isExp ) obj = new Byte(((NormalCell)target).getAdjustSizeMode());	 break;
		case CELL_TEXTWRAP:
			if( !isExp ) obj = new Boolean(((NormalCell)target).isTextWrap());	 break;
		case CELL_HALIGN:
			if( !isExp ) obj = new Byte(((NormalCell)target).getHAlign());	 break;
		case CELL_VALIGN:
			if( !isExp ) obj = new Byte(((NormalCell)target).getVAlign());	 break;
		case CELL_INDENT:
			if( isExp ) obj = ((NormalCell)target).getIndentExp();
			else obj = new Float(((NormalCell)target).getIndent());	 break;
		case CELL_FONTNAME:
	    	if( isExp ) obj = ((NormalCell)target).getFontNameExp();
	    	else obj = ((NormalCell)target).getFontName();	 break;
	    case CELL_FONTSIZE:
	    	if( isExp ) obj = ((NormalCell)target).getFontSizeExp();
	    	else obj = new Short(((NormalCell)target).getFontSize());	 break;
	    case CELL_BOLD:
	    	if( isExp )	obj = ((NormalCell)target).getBoldExp();
	    	else obj = new Boolean(((NormalCell)target).isBold());	 break;
	    case CELL_ITALIC:
	    	if( isExp )	obj = ((NormalCell)target).getItalicExp();
	    	else obj = new Boolean(((NormalCell)target).isItalic());	 break;
	    case CELL_UNDERLINE:
	    	if( isExp )	obj = ((NormalCell)target).getUnderlineExp();
	    	else obj = new Boolean(((NormalCell )target).isUnderline());	 break;	    
	    case CELL_LINK:
	    	// Only the expression side exists here, so a value read falls through with null.
	    	if( isExp )	obj = ((NormalCell)target).getLinkExp();	break;    
	    case CELL_LINKWINDOW:
	    	if( isExp )	obj = ((NormalCell)target).getLinkWindowExp(); break;			
		case CELL_SPLITTED:
			if( !isExp ) obj = new Boolean(((NormalCell)target).isSplitted());	 break;
				
		case CELL_VARNAME:
			if( isExp ) obj = ((NormalCell)target).getVarNameExp();
		    else obj = ((NormalCell)target).getVarName();	 break;
		case CELL_HTMLEVENT:
			if( isExp ) obj = ((NormalCell)target).getHtmlEventExp();
		    else obj = ((NormalCell)target).getHTMLEvent();	 break;			
		case CELL_TIP:
		 	if( isExp ) obj = ((NormalCell)target).getTipExp();
		 	else obj = ((NormalCell)target).getTip();	 break;
		case CELL_NOTES:
			if( isExp ) obj = ((NormalCell)target).getNotesExp();
			else obj = ((NormalCell)target).getNotes();	 break;
		case CELL_EDITABLE:
			if( isExp )	obj = ((NormalCell)target).getEditableExp();
		    else obj = new Byte(((NormalCell)target).getEditable());	 break;
			
		case CELL_LEFTBORDER:
			// A new BorderDefine is built on each read from the three separate getters, so the
			// caller gets a snapshot of the side, not a live view.
			if( !isExp ) obj = new BorderDefine(((NormalCell)target).getLBStyle(),((NormalCell)target).getLBColor(),((NormalCell)target).getLBWidth()); break;	
		case CELL_RIGHTBORDER:
			if( !isExp ) obj = new BorderDefine(((NormalCell)target).getRBStyle(),((NormalCell)target).getRBColor(),((NormalCell)target).getRBWidth()); break;	
		case CELL_TOPBORDER:
			if( !isExp ) obj = new BorderDefine(((NormalCell)target).getTBStyle(),((NormalCell)target).getTBColor(),((NormalCell)target).getTBWidth()); break;	
		case CELL_BOTTOMBORDER:
			if( !isExp ) obj = new BorderDefine(((NormalCell)target).getBBStyle(),((NormalCell)target).getBBColor(),((NormalCell)target).getBBWidth()); break;			
		case CELL_MERGE:
			// A new array on each read, row merge count first, column merge count second.
			if( !isExp ) obj = new int[]{((NormalCell)target).getRowMergedCount(),((NormalCell)target).getColMergedCount()}; break;			
		case CELL_EDIT_STYLE:
			if( !isExp ) obj = ((NormalCell)target).getEditStyle(); break;	
		case CELL_DEFAULT:
			if( isExp ) obj = ((NormalCell)target).getDefValExp();
			else obj = ((NormalCell)target).getDefValue();
			break;
		case CELL_STYLE:
			if( !isExp ) obj = ((NormalCell)target).getStyleName(); break;	
		case CELL_VALIDATION:
			if( isExp ) obj = ((NormalCell)target).getValidityExp(); break;
		case CELL_FOCUSABLE:
			if( isExp )obj = ((NormalCell)target).getFocusableExp();
		    else obj = new Byte(((NormalCell)target).getFocusable()); break;
		case CELL_EXPORTMODE:
			if( !isExp ) obj = new Byte(((NormalCell)target).getExportMode()); break;	
		}		
		return obj;
	}	

	/**
	 * Shorthand that always writes the value side.
	 */
	public static void setCellProperty(Object target,byte key,Object newValue)
	{
		setCellProperty(target,key,newValue,false);
	}

	/**
	 * Mirrors getCellProperty key for key. Wrappers must match exactly, for example Byte for
	 * ROW_TYPE, except height, width and indent, which accept any Number. Null for a
	 * primitive-backed value throws NullPointerException; String setters take null as it is.
	 */
	public static void setCellProperty(Object target,byte key,Object newValue,boolean isExp)
	{
		switch(key)
		{
		case ROW_LEVEL:
			if( !isExp )((RowCell)target).setLevel(((Integer)newValue).intValue()); break;		
		case ROW_HEIGHT:
			if( !isExp )((RowCell)target).setHeight(((Number)newValue).floatValue());	 break;	
		case ROW_TYPE:
			if( !isExp )((RowCell)target).setType(((Byte)newValue).byteValue()); break;	
		case ROW_VISIBLE:
			if( !isExp )((RowCell)target).setVisible(((Boolean)newValue).booleanValue()); break;	
		case ROW_BREAKPAGE:
			if( !isExp )((RowCell)target).setBreakPage(((Boolean)newValue).booleanValue());	break;
		case ROW_REPEATPERPAGE:
			if( !isExp )((RowCell)target).setRepeatPerPage(((Boolean)newValue).booleanValue());	break;
		case ROW_NOTES:
			if(!isExp)((RowCell)target).setNotes(newValue==null? null : (String)newValue);	 break;
		case ROW_GROUPFIELDS:
			if(!isExp)((RowCell)target).setGroupFields(newValue==null? null : (String)newValue);	 break;				
		case COL_WIDTH:
			if( !isExp )((ColCell)target).setWidth(((Number)newValue).floatValue()); break;	
		case COL_VISIBLE:
			if( !isExp )((ColCell)target).setVisible(((Boolean)newValue).booleanValue());	 break;
		case COL_NOTES:
			if(!isExp)((ColCell)target).setNotes(newValue==null? null : (String)newValue);	 break;		

		case CELL_VALUE:
			// The value side of CELL_VALUE passes any object through without a cast.
			if( isExp )((NormalCell)target).setExpString(newValue==null? null : (String)newValue); 
			else ((NormalCell)target).setValue(newValue);
			break;
		case CELL_FIELD:
		 	if( !isExp )((NormalCell)target).setFieldCell(((Byte)newValue).byteValue()); break;	
		case CELL_FORMAT:
			if( isExp )((NormalCell)target).setFormatExp(newValue==null? null : (String)newValue);
		 	else ((NormalCell)target).setFormat(newValue==null? null : (String)newValue);
		 	break;
		case CELL_TYPE:
		 	if(!isExp) ((NormalCell)target).setType(((Byte)newValue).byteValue()); break;	 	
		case CELL_LIMIT:
		 	if(!isExp) ((NormalCell)target).setLimit(((Integer)newValue).intValue()); break;
		case CELL_VISIBLE:
			if( isExp )((NormalCell)target).setVisibleExp(newValue==null? null : (String)newValue);
		 	else ((NormalCell)target).setVisible(((Boolean)newValue).booleanValue());
		 	break;
		case CELL_BACKCOLOR:
			if( isExp )((NormalCell)target).setBackColorExp(newValue==null? null : (String)newValue);
		 	else ((NormalCell)target).setBackColor(((Integer)newValue).intValue());
			break;
		case CELL_FORECOLOR:
			if(isExp )((NormalCell)target).setForeColorExp(newValue==null? null : (String)newValue);
			else ((NormalCell)target).setForeColor(((Integer)newValue).intValue());
			break;
		case CELL_ADJUST:
			if( !isExp )((NormalCell)target).setAdjustSizeMode(((Byte)newValue).byteValue());	 break;
		case CELL_TEXTWRAP:
			if( !isExp )((NormalCell)target).setTextWrap(((Boolean)newValue).booleanValue());	 break;
		case CELL_HALIGN:
			if( !isExp )((NormalCell)target).setHAlign(((Byte)newValue).byteValue());	 break;
		case CELL_VALIGN:
			if( !isExp )((NormalCell)target).setVAlign(((Byte)newValue).byteValue());	 break;
		case CELL_INDENT:
			if( isExp ) ((NormalCell)target).setIndentExp(newValue==null? null : (String)newValue);
			else ((NormalCell)target).setIndent(((Number)newValue).floatValue());
			break;		
		case CELL_FONTNAME:
	    	if(isExp)((NormalCell)target).setFontNameExp(newValue==null? null : (String)newValue);
	        else ((NormalCell)target).setFontName(newValue==null? null : (String)newValue);
	        break;
	    case CELL_FONTSIZE:
	    	if( isExp ) ((NormalCell)target).setFontSizeExp(newValue==null? null : (String)newValue);
	    	else ((NormalCell)target).setFontSize(((Short)newValue).shortValue());
	    break;
	    case CELL_BOLD:
	    	if( isExp ) ((NormalCell)target).setBoldExp(newValue==null? null : (String)newValue);	
	    	else ((NormalCell)target).setBold(((Boolean)newValue).booleanValue());
	    		break;
	    case CELL_ITALIC:
	    	if( isExp )((NormalCell)target).setItalicExp(newValue==null? null : (String)newValue);	
			else ((NormalCell)target).setItalic(((Boolean)newValue).booleanValue());
	    		break;
	    case CELL_UNDERLINE:
	    	if(isExp )((NormalCell)target).setUnderlineExp(newValue==null? null : (String)newValue);
	        else ((NormalCell)target).setUnderline(((Boolean)newValue).booleanValue());
	    		break;
	    case CELL_LINK:
	    	if(isExp ) ((NormalCell)target).setLinkExp(newValue==null? null : (String)newValue); break;
		case CELL_LINKWINDOW:
			if( isExp )((NormalCell)target).setLinkWindowExp(newValue==null? null : (String)newValue); break;
		case CELL_SPLITTED:
			if( !isExp )((NormalCell)target).setSplitted(((Boolean)newValue).booleanValue());	 break;				
		
		case CELL_VARNAME:
			if( isExp ) ((NormalCell)target).setVarNameExp(newValue==null? null : (String)newValue);
		    else ((NormalCell)target).setVarName(newValue==null? null : (String)newValue);	 break;
		case CELL_HTMLEVENT:
			if( isExp ) ((NormalCell)target).setHtmlEventExp(newValue==null? null : (String)newValue);
		    else ((NormalCell)target).setHTMLEvent(newValue==null? null : (String)newValue);	 break;				
		case CELL_TIP:
		 	if( isExp )((NormalCell)target).setTipExp(newValue==null? null : (String)newValue);
		 	else ((NormalCell)target).setTip(newValue==null? null : (String)newValue);	 break;
		case CELL_NOTES:
			if( isExp )((NormalCell)target).setNotesExp(newValue==null? null : (String)newValue);
			else ((NormalCell)target).setNotes(newValue==null? null : (String)newValue);	 break;
		case CELL_EDITABLE:
			if( isExp )((NormalCell)target).setEditableExp(newValue==null? null : (String)newValue);
		    else ((NormalCell)target).setEditable(((Byte)newValue).byteValue());	 break;
			
		case CELL_LEFTBORDER:
			if( !isExp )
			{
				// The BorderDefine is unpacked as color, then style, then width; a null value
				// throws NullPointerException here.
				BorderDefine bd = (BorderDefine)newValue;				
				((NormalCell)target).setLBColor(bd.getColor());
				((NormalCell)target).setLBStyle(bd.getStyle());
				((NormalCell)target).setLBWidth(bd.getWidth());
			}
			break;
		case CELL_RIGHTBORDER:
			if( !isExp )
			{
				BorderDefine bd = (BorderDefine)newValue;
				((NormalCell)target).setRBColor(bd.getColor());				
				((NormalCell)target).setRBStyle(bd.getStyle());
				((NormalCell)target).setRBWidth(bd.getWidth());
			}
			break;
		case CELL_TOPBORDER:
			if( !isExp )
			{
				BorderDefine bd = (BorderDefine)newValue;
				((NormalCell)target).setTBColor(bd.getColor());				
				((NormalCell)target).setTBStyle(bd.getStyle());
				((NormalCell)target).setTBWidth(bd.getWidth());
			}
			break;
		case CELL_BOTTOMBORDER:
			if( !isExp )
			{
				BorderDefine bd = (BorderDefine)newValue;
				((NormalCell)target).setBBColor(bd.getColor());				
				((NormalCell)target).setBBStyle(bd.getStyle());
				((NormalCell)target).setBBWidth(bd.getWidth());
			}
			break;			
		case CELL_MERGE:
			if( !isExp )
			{
				int[] sj = (int[])newValue;
				((NormalCell)target).setRowMergedCount(sj[0]);
				((NormalCell)target).setColMergedCount(sj[1]);				
				// After both counts are stored, the shared GVDwx.dwxEditor component is told the
				// cell's row, column and new counts, so this key needs that editor to exist.
				// Column and column count are narrowed to short.
				GVDwx.dwxEditor.getComponent().adjustMergedAreas(((NormalCell)target).getRow(), (short)((NormalCell)target).getCol(), sj[0], (short)sj[1]);
			}
			break;			
		case CELL_EDIT_STYLE:
			if( !isExp )((NormalCell)target).setEditStyle((EditStyle)newValue); break;	
		case CELL_DEFAULT:
			if( isExp )((NormalCell)target).setDefValExp(newValue==null? null : (String)newValue);
			else ((NormalCell)target).setDefValue(newValue==null? null : (String)newValue);
			break;
		case CELL_STYLE:
			if( !isExp )((NormalCell)target).setStyleName(newValue==null? null : (String)newValue); break;	
		case CELL_VALIDATION:
			if( isExp ) ((NormalCell)target).setValidityExp(newValue==null? null : (String)newValue); break;
		case CELL_FOCUSABLE:
			if( isExp )((NormalCell)target).setFocusableExp(newValue==null? null : (String)newValue);
		    else ((NormalCell)target).setFocusable(((Byte)newValue).byteValue()); break;
		case CELL_EXPORTMODE:
			if( !isExp ) ((NormalCell)target).setExportMode(((Byte)newValue).byteValue()); break;
		}				
	}
	
	public void setExp(String exp)
	{
		this.exp = exp;
	}
		
	public void setProperty(byte property)
	{
		this.property = property;
	}
	
	public void setValue( Object value)
	{
		// An invalid string is kept as null, matching how swapValue writes such strings.
		if( value instanceof String && !StringUtils.isValidString(value) )
			this.value = null;
		else
			this.value = value;
	}

	public String toString()
	{
		// Yields text like cell:<target>#key:22#val:<value>#exp:<exp>, with GC.NULL printed by its
		// own toString for unset sides.
		StringBuffer sb = new StringBuffer("cell:");
		sb.append(this.target).append("#key:");
		sb.append(this.property).append("#val:");
		sb.append(this.value).append("#exp:");
		sb.append(this.exp);
		return sb.toString();
	}
}
