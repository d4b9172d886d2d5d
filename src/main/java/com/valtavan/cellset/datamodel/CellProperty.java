/*
 * Holds the display and layout settings of one cell: type, alignment, merge counts, colors, font,
 * four borders, diagonal line, note, link and an attached record object. Boolean settings are
 * packed as bits of one short, and expMap maps attribute keys to expression strings. calcProperty
 * compiles those strings once into the transient compiledExpMap and evaluates them to produce a
 * computed copy. There are two binary forms, serialize/fillRecord through the byte-array record
 * classes and writeExternal/readExternal for Java serialization. In each pair the write and read
 * sequences must keep the same field order. Copying, equality, direction swapping and conversion
 * to and from CellStyle all work on the same field set.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.IStyle;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ByteMap;
import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 每个单元格属性的存储类
 *
 */
public class CellProperty implements Externalizable , IRecord, ICloneable
                                   , IStyle{
	private static final long serialVersionUID = 33620016L;
	private static final byte VERSION = 1;
	
	/**
	 * Assigned in the static block below. Static initializers run in textual order, so that block
	 * must stay ahead of defaultValues, or the shared default instance would get a null fontName.
	 */
	private static final String DEFAULT_FONT_NAME;
	private static final int BLACK_RGB = Color.black.getRGB();
	private static final int WHITE_RGB = Color.white.getRGB();
	
	static {
		DEFAULT_FONT_NAME = "\u5B8B\u4F53";
	}
	
	/**
	 * Shared instance carrying the initial field values; every caller gets the same object, so
	 * mutating it changes what all of them read as the defaults.
	 */
	public static final CellProperty defaultValues = new CellProperty();
	
	/**
	 * 属性的类型值
	 */
	public static final byte TYPE = 2; //属性的类型值 byte
	public static final byte TYPEOBJECT = 3; //单元格对象 IRecord
	
	/**
	 * 属性的扩展类型值
	 */
	public static final byte ROWMERGE = 4; //向下合并的单元格数量 int
	public static final byte COLMERGE = 5; //向右合并的单元格数量 int
	
	public static final byte HALIGN = 6; //水平对齐方式  byte
	public static final byte VALIGN = 7; //垂直对齐方式 byte
	public static final byte INDENT = 8; //缩进	float
	public static final byte ADJUST = 9; //在缩放时是否调整宽度 byte

	public static final byte TEXTWRAP = 10; //文字换行方式 boolean
	public static final byte SPLITTED = 11; //是否选中分页 boolean
	public static final byte STRETCHWHENPAGED = 12; //分页时左右列伸缩文字 boolean
	
	public static final byte VISIBLE = 13; //可见性 boolean
	public static final byte FCOLOR = 14; //文字颜色 int
	public static final byte BCOLOR = 15; //背景色 int
	
	public static final byte FONTNAME = 16; //字体名称 String
	public static final byte FONTSIZE = 17; //字号 short
	public static final byte BOLD = 18; //加粗 boolean
	public static final byte ITALIC = 19; //倾斜 boolean
	public static final byte UNDERLINE = 20; //下划线 boolean

	public static final byte LBSTYLE = 21; //左边界样式 byte
	public static final byte RBSTYLE = 22; //右边界样式 byte
	public static final byte TBSTYLE = 23; //上边界样式 byte
	public static final byte BBSTYLE = 24; //下边界样式 byte
	
	public static final byte LBCOLOR = 25; //左边界颜色 int
	public static final byte RBCOLOR = 26; //右边界颜色 int
	public static final byte TBCOLOR = 27; //上边界颜色 int
	public static final byte BBCOLOR = 28; //下边界颜色 int
	
	public static final byte LBWIDTH = 29; //左边界宽度 float
	public static final byte RBWIDTH = 30; //右边界宽度 float
	public static final byte TBWIDTH = 31; //上边界宽度 float
	public static final byte BBWIDTH = 32; //下边界宽度 float
	
	public static final byte DIAGONALSTYLE = 33; //对角线样式 byte
	public static final byte DIAGONALCOLOR = 34; //对角线颜色 int
	public static final byte DIAGONALWIDTH = 35; //对角线宽度 float

	public static final byte LINK = 36; //超级连接 String
	public static final byte NOTES = 37; //批注 String
	
	/**
	 * Bit masks inside flags; each boolean attribute owns one bit, so VISIBLE_FLAG | BOLD_FLAG =
	 * 0x11 means visible and bold with every other flag off.
	 */
	private static final short VISIBLE_FLAG = 0x1;
	private static final short TEXTWRAP_FLAG = 0x2;
	private static final short SPLITTED_FLAG = 0x4;
	private static final short STRETCHWHENPAGED_FLAG = 0x8;
	
	private static final short BOLD_FLAG = 0x10;
	private static final short ITALIC_FLAG = 0x20;
	private static final short UNDERLINE_FLAG = 0x40;
	
	private byte type = 0;
	private byte hAlign = 0;
	private byte vAlign = 1;
	private byte adjustSizeMode = 0;
	private byte diagonalStyle = 0;
	private byte lbStyle = 0;
	
	private byte rbStyle = 0;
	private byte tbStyle = 0;
	private byte bbStyle = 0;
	
	/**
	 * Starts with only the visible bit set, so a new cell is visible with wrap, split, stretch,
	 * bold, italic and underline all off.
	 */
	private short flags = VISIBLE_FLAG;
	private short fontSize = 12;
	
	/**
	 * Merge counts include the cell itself: 1 means unmerged, and isMerged reports true only when
	 * either count exceeds 1.
	 */
	private int rowMergedCount = 1;
	private int colMergedCount = 1;
	
	private int foreColor = BLACK_RGB;
	private int backColor = WHITE_RGB;
	
	private int diagonalColor = BLACK_RGB;
	
	private int lbColor = BLACK_RGB;
	private int rbColor = BLACK_RGB;
	private int tbColor = BLACK_RGB;
	private int bbColor = BLACK_RGB;
	
	private float diagonalWidth = 1;
	
	private float lbWidth = 1;
	private float rbWidth = 1;
	private float tbWidth = 1;
	private float bbWidth = 1;
	
	private float indent = 0;
	
	private String fontName = DEFAULT_FONT_NAME;
	
	private String notes = null; //批注
	private String hyperlink = null; //超级链接
	
	private IRecord typeObject = null; //对象值
	
	/**
	 * Keys are the attribute bytes above and values are expression strings; isEquals treats a null
	 * map and an empty one as equal.
	 */
	private ByteMap expMap; //属性类型 -> 表达式串
	/**
	 * Lazily built cache of Expression objects parallel to expMap; it is transient and the copy
	 * constructor does not copy it, so a deserialized or copied instance compiles again on its
	 * first calcProperty.
	 */
	private transient ByteMap compiledExpMap;
	
	public CellProperty(){
	}
	
	public CellProperty(CellProperty cp){
		this(cp, true);
	}
	
	/**
	 * Copies every field from cp, and a null cp leaves all defaults. typeObject is shared by
	 * reference, while expMap is deep-cloned only when isCloneExp is true; otherwise the copy has
	 * no expMap.
	 */
	public CellProperty(CellProperty cp, boolean isCloneExp){
		if (cp == null) {
			return;
		}
		
		this.type = cp.type;
		this.hAlign = cp.hAlign;
		this.vAlign = cp.vAlign;
		this.adjustSizeMode = cp.adjustSizeMode;
		this.diagonalStyle = cp.diagonalStyle;
		this.lbStyle = cp.lbStyle;
		
		this.rbStyle = cp.rbStyle;
		this.tbStyle = cp.tbStyle;
		this.bbStyle = cp.bbStyle;
		
		this.flags = cp.flags;
		this.fontSize = cp.fontSize;
		
		this.rowMergedCount = cp.rowMergedCount;
		this.colMergedCount = cp.colMergedCount;
		
		this.foreColor = cp.foreColor;
		this.backColor = cp.backColor;
		
		this.diagonalColor = cp.diagonalColor;
		
		this.lbColor = cp.lbColor;
		this.rbColor = cp.rbColor;
		this.tbColor = cp.tbColor;
		this.bbColor = cp.bbColor;
		
		this.diagonalWidth = cp.diagonalWidth;
		
		this.lbWidth = cp.lbWidth;
		this.rbWidth = cp.rbWidth;
		this.tbWidth = cp.tbWidth;
		this.bbWidth = cp.bbWidth;
		
		this.indent = cp.indent;
		
		this.fontName = cp.fontName;
		
		this.notes = cp.notes;
		this.hyperlink = cp.hyperlink;
		
		this.typeObject = cp.typeObject;
		
		if (isCloneExp && cp.expMap != null) {
			this.expMap = (ByteMap)cp.expMap.deepClone();
		}
	}
	
	/**
	 * Transposes the cell across its diagonal: row and column merge counts swap, the left border
	 * trades style, color and width with the top, and the right trades with the bottom. Example:
	 * rowMergedCount 3 and colMergedCount 1 become 1 and 3. Alignment, indent and the diagonal
	 * line stay as they are.
	 */
	void swapDirections(){
		int crcTmp;
		crcTmp = rowMergedCount;
		rowMergedCount = colMergedCount;
		colMergedCount = crcTmp;
		
		byte tmpBs;
		tmpBs = lbStyle;
		lbStyle = tbStyle;
		tbStyle = tmpBs;
		
		tmpBs = rbStyle;
		rbStyle = bbStyle;
		bbStyle = tmpBs;
		
		int crgbTmp;
		crgbTmp = lbColor;
		lbColor = tbColor;
		tbColor = crgbTmp;
		
		crgbTmp = rbColor;
		rbColor = bbColor;
		bbColor = crgbTmp;
		
		float breTmp;
		breTmp = lbWidth;
		lbWidth = tbWidth;
		tbWidth = breTmp;
		
		breTmp = rbWidth;
		rbWidth = bbWidth;
		bbWidth = breTmp;
	}
	
	/**
	 * Compares expression maps by key rather than by position: each entry of this map is looked up
	 * in ps's map and the two values are compared with Variant.compare. A null map and an empty
	 * one compare equal.
	 */
	private boolean isExpMapEqual(CellProperty ps){
		ByteMap ps_expMap = ps.expMap;
		
		if (expMap == null || expMap.size() == 0) {
			if (ps_expMap == null || ps_expMap.size() == 0) {
				return true;
			}else{
				return false;
			}
		}else{
			short size = expMap.size();
			// Sizes are checked first, because the loop below walks only this map's keys.
			if (ps_expMap == null || ps_expMap.size() != size) {
				return false;
			}else{
				byte key;
				Object v1,v2;
				for (int i = 0; i < size; i++) {
					key = expMap.getKey(i);
					
					v1 = expMap.getValue(i);
					v2 = ps_expMap.get(key);
					
					if (Variant.compare(v1, v2) != 0) {
						return false;
					}
				}
				return true;
			}
		}
	}
	
	/**
	 * On the first call, wraps each expression string in an Expression bound to the given cellSet
	 * and ctx. Later calls return the cached map whatever arguments are passed, until setExpMap
	 * resets it. Values are cast to String, so a non-string value in expMap throws
	 * ClassCastException here.
	 */
	private ByteMap getCompiledExpMap(CellSet cellSet,Context ctx){
		if (compiledExpMap != null) {
			return compiledExpMap;
		}
		
		ByteMap bm = expMap;
		if (bm == null) {
			return null;
		}else{
			short size = bm.size();
			ByteMap cc = new ByteMap(size);
			compiledExpMap = cc;
			
			byte key;
			Object v;
			Expression e;
			for (int i = 0; i < size; i++) {
				key = bm.getKey(i);
				v = bm.getValue(i);
				
				e = new Expression(cellSet, ctx, (String)v);
				cc.add(key, e);
			}
			
			return cc;
		}
	}
	
	/**
	 * Returns a copy of this property with each expression result applied over the stored value;
	 * the copy carries no expMap. Only VISIBLE, FCOLOR, BCOLOR, FONTNAME, FONTSIZE, BOLD, ITALIC,
	 * UNDERLINE, LINK and NOTES are applied; other keys are evaluated and then ignored. A result
	 * of the wrong type throws RQException with a message from EngineMessage.
	 */
	CellProperty calcProperty(CellSet cellSet,Context ctx){
		CellProperty ncp = new CellProperty(this, false);
		
		ByteMap bm = getCompiledExpMap(cellSet, ctx);
		if (bm == null) {
			return ncp;
		}
		
		short size = bm.size();
		byte key;
		Object v;
		Expression e;
		for (int i = 0; i < size; i++) {
			key = bm.getKey(i);
			e = (Expression)bm.getValue(i);
			
			// An expression that fails to evaluate is skipped, so the copied static value for that
			// attribute stays in place.
			try{
				v = e.calculate(ctx);
			} catch (Throwable t) {
				continue;
			}
			
			switch (key) {
			case VISIBLE:
				if (!(v instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				} else {
					ncp.setVisible(((Boolean)v).booleanValue());
				}
				break;
			case FCOLOR:
				if (!(v instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needNumberExp"));
				} else {
					// Any Number is accepted, and intValue truncates, so a result of 255.9 gives
					// color 255.
					ncp.setForeColor(((Number)v).intValue());
				}
				break;
			case BCOLOR:
				if (!(v instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needNumberExp"));
				} else {
					ncp.setBackColor(((Number)v).intValue());
				}
				break;
			case FONTNAME:
				if (!(v instanceof String)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needStringExp"));
				} else {
					ncp.setFontName((String)v);
				}
				break;
			case FONTSIZE:
				if (!(v instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needNumberExp"));
				} else {
					// shortValue keeps only the low 16 bits, so a computed size of 70000 becomes
					// 70000 - 65536 = 4464.
					ncp.setFontSize(((Number)v).shortValue());
				}
				break;
			case BOLD:
				if (!(v instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				} else {
					ncp.setBold(((Boolean)v).booleanValue());
				}
				break;
			case ITALIC:
				if (!(v instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				} else {
					ncp.setItalic(((Boolean)v).booleanValue());
				}
				break;
			case UNDERLINE:
				if (!(v instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				} else {
					ncp.setUnderline(((Boolean)v).booleanValue());
				}
				break;
			case LINK:
				if (!(v instanceof String)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needStringExp"));
				} else {
					ncp.setHyperlink((String)v);
				}
				break;
			case NOTES:
				if (!(v instanceof String)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needStringExp"));
				} else {
					ncp.setNotes((String)v);
				}
				break;
			}
		}
		
		return ncp;
	}

	/**
	 * Exports the font, colors, visibility, alignment, indent and four-border settings into a new
	 * CellStyle. Merge counts, wrap, split, stretch, the diagonal line, note, link and expressions
	 * are left out.
	 */
	public CellStyle createCellStyleFormCell(){
		CellStyle isd = new CellStyle();
		
		isd.setBackColor(backColor);
		isd.setForeColor(foreColor);
		isd.setFontName(fontName);
		isd.setFontSize(fontSize);
		isd.setBold(isBold());
		isd.setItalic(isItalic());
		isd.setUnderline(isUnderline());
		isd.setVisible(isVisible());
		isd.setVAlign(vAlign);
		isd.setHAlign(hAlign);
		isd.setIndent(indent);
		
		isd.setLBColor(lbColor);
		isd.setLBStyle(lbStyle);
		isd.setLBWidth(lbWidth);
		isd.setRBColor(rbColor);
		isd.setRBStyle(rbStyle);
		isd.setRBWidth(rbWidth);
		isd.setTBColor(tbColor);
		isd.setTBStyle(tbStyle);
		isd.setTBWidth(tbWidth);
		isd.setBBColor(bbColor);
		isd.setBBStyle(bbStyle);
		isd.setBBWidth(bbWidth);
		
		return isd;
	}
	
	/* (non-Javadoc)
	 * @see com.valtavan.common.ICloneable#deepClone()
	 */
	public Object deepClone() {
		// Goes through the copy constructor with expression cloning on, so the clone shares
		// typeObject but has its own expMap.
		return new CellProperty(this);
	}

	/* (non-Javadoc)
	 * @see com.valtavan.common.IRecord#fillRecord(byte[])
	 */
	public void fillRecord(byte[] buf) throws IOException,
			ClassNotFoundException {
		// Reads fields in exactly the order serialize writes them. This form has no version byte,
		// so any layout change must be made in both methods.
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		
		type 				= in.readByte();
		hAlign 				= in.readByte();
		vAlign 				= in.readByte();
		adjustSizeMode 		= in.readByte();
		diagonalStyle		= in.readByte();
		lbStyle 			= in.readByte();
		rbStyle 			= in.readByte();
		tbStyle 			= in.readByte();
		bbStyle 			= in.readByte();
		
		flags = in.readShort();
		fontSize 			= in.readShort();
		rowMergedCount		= in.readInt();
		colMergedCount 		= in.readInt();
		foreColor			= in.readInt();
		backColor 			= in.readInt();
		
		diagonalColor		= in.readInt();
		
		lbColor 			= in.readInt();
		rbColor 			= in.readInt();
		tbColor 			= in.readInt();
		bbColor 			= in.readInt();
		
		diagonalWidth 		= in.readFloat();
		
		lbWidth 			= in.readFloat();
		rbWidth 			= in.readFloat();
		tbWidth 			= in.readFloat();
		bbWidth 			= in.readFloat();
	
		indent 				= in.readFloat();
		
		fontName 			= in.readString();
		notes 				= in.readString();
		hyperlink 			= in.readString();
		
		// A true marker means a class name and a nested record follow. The class is instantiated
		// reflectively, which needs an accessible no-argument constructor, and the new instance is
		// then filled from the stream.
		if (in.readBoolean()) {
			String className = in.readString();
			int left = in.available();
			try{
				typeObject = in.readRecord((IRecord)Class.forName(className).newInstance());
			}catch(Exception e){
				e.printStackTrace();
				if (in.available() == left) in.readBytes();
			}
		}
		
		// Read last because serialize writes it last, after purging duplicate keys and null
		// values.
		expMap = (ByteMap)in.readRecord(new ByteMap());
	}

	/**
	 * @return the adjustSizeMode
	 */
	public byte getAdjustSizeMode() {
		return adjustSizeMode;
	}

	/**
	 * @return the bbColor
	 */
	public int getBBColor() {
		return bbColor;
	}

	/**
	 * @return the bbStyle
	 */
	public byte getBBStyle() {
		return bbStyle;
	}

	/**
	 * @return the bbWidth
	 */
	public float getBBWidth() {
		return bbWidth;
	}

	/**
	 * @return the backColor
	 */
	public int getBackColor() {
		return backColor;
	}

	public int getColMergedCount() {
		return colMergedCount;
	}

	/**
	 * @return the diagonalColor
	 */
	public int getDiagonalColor() {
		return diagonalColor;
	}

	/**
	 * @return the diagonalStyle
	 */
	public byte getDiagonalStyle() {
		return diagonalStyle;
	}

	/**
	 * @return the diagonalWidth
	 */
	public float getDiagonalWidth() {
		return diagonalWidth;
	}

	/**
	 * @return the expMap
	 */
	public ByteMap getExpMap() {
		return expMap;
	}

	/**
	 * With need true, a missing map is created with an initial size of 4 and kept, so callers can
	 * add entries to it. Entries added this way after calcProperty has compiled are not seen until
	 * setExpMap resets the cache.
	 */
	public ByteMap getExpMap(boolean need){
		if (expMap == null && need) {
			expMap = new ByteMap((short)4);
		}
		
		return expMap;
	}
	
	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @return the fontSize
	 */
	public short getFontSize() {
		return fontSize;
	}

	/**
	 * @return the foreColor
	 */
	public int getForeColor() {
		return foreColor;
	}

	/**
	 * @return the hAlign
	 */
	public byte getHAlign() {
		return hAlign;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	/**
	 * @return the indent
	 */
	public float getIndent() {
		return indent;
	}

	/**
	 * @return the lbColor
	 */
	public int getLBColor() {
		return lbColor;
	}

	/**
	 * @return the lbStyle
	 */
	public byte getLBStyle() {
		return lbStyle;
	}

	/**
	 * @return the lbWidth
	 */
	public float getLBWidth() {
		return lbWidth;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return the rbColor
	 */
	public int getRBColor() {
		return rbColor;
	}

	/**
	 * @return the rbStyle
	 */
	public byte getRBStyle() {
		return rbStyle;
	}

	/**
	 * @return the rbWidth
	 */
	public float getRBWidth() {
		return rbWidth;
	}

	/**
	 * @return the rowMergedCount
	 */
	public int getRowMergedCount() {
		return rowMergedCount;
	}

	/**
	 * @return the tbColor
	 */
	public int getTBColor() {
		return tbColor;
	}

	/**
	 * @return the tbStyle
	 */
	public byte getTBStyle() {
		return tbStyle;
	}

	/**
	 * @return the tbWidth
	 */
	public float getTBWidth() {
		return tbWidth;
	}

	/**
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @return the typeObject
	 */
	public Object getTypeObject() {
		return typeObject;
	}

	/**
	 * @return the vAlign
	 */
	public byte getVAlign() {
		return vAlign;
	}

	/**
	 * @return the bold
	 */
	public boolean isBold() {
		// Each flag getter masks its own bit, and any nonzero result means the flag is set.
		if ((flags & BOLD_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Compares every stored attribute one field at a time, then the expression maps;
	 * compiledExpMap is ignored. Strings get null-safe equals checks and typeObject uses its own
	 * equals. The first mismatch returns false.
	 */
	public boolean isEquals(CellProperty ps){
		if (this == ps) {
			return true;
		}
		
		if (ps == null) {
			return false;
		}
		
		if (this.type != ps.type) {
			return false;
		}
		
		if (this.hAlign != ps.hAlign) {
			return false;
		}
		
		if (this.vAlign != ps.vAlign) {
			return false;
		}
		
		if (this.adjustSizeMode != ps.adjustSizeMode) {
			return false;
		}
		
		if (this.diagonalStyle != ps.diagonalStyle) {
			return false;
		}
		
		if (this.lbStyle != ps.lbStyle) {
			return false;
		}
		
		if (this.rbStyle != ps.rbStyle) {
			return false;
		}
		
		if (this.tbStyle != ps.tbStyle) {
			return false;
		}
		
		if (this.bbStyle != ps.bbStyle) {
			return false;
		}
		
		if (this.flags != ps.flags) {
			return false;
		}
		
		if (this.fontSize != ps.fontSize) {
			return false;
		}
		
		if (this.rowMergedCount != ps.rowMergedCount) {
			return false;
		}
		
		if (this.colMergedCount != ps.colMergedCount) {
			return false;
		}
		
		if (this.foreColor != ps.foreColor) {
			return false;
		}
		
		if (this.backColor != ps.backColor) {
			return false;
		}
		
		if (this.diagonalColor != ps.diagonalColor) {
			return false;
		}
		
		if (this.lbColor != ps.lbColor) {
			return false;
		}
		
		if (this.rbColor != ps.rbColor) {
			return false;
		}
		
		if (this.tbColor != ps.tbColor) {
			return false;
		}
		
		if (this.bbColor != ps.bbColor) {
			return false;
		}
		
		if (this.diagonalWidth != ps.diagonalWidth) {
			return false;
		}
		
		if (this.lbWidth != ps.lbWidth) {
			return false;
		}
		
		if (this.rbWidth != ps.rbWidth) {
			return false;
		}
		
		if (this.tbWidth != ps.tbWidth) {
			return false;
		}
		
		if (this.bbWidth != ps.bbWidth) {
			return false;
		}
		
		if (this.indent != ps.indent) {
			return false;
		}
		
		if (this.fontName == null) {
			if (ps.fontName != null) {
				return false;
			}
		}else{
			if (!this.fontName.equals(ps.fontName)) {
				return false;
			}
		}
		
		if (this.notes == null) {
			if (ps.notes != null) {
				return false;
			}
		}else{
			if (!this.notes.equals(ps.notes)) {
				return false;
			}
		}
		if (this.hyperlink == null) {
			if (ps.hyperlink != null) {
				return false;
			}
		}else{
			if (!this.hyperlink.equals(ps.hyperlink)) {
				return false;
			}
		}
		
		if (this.typeObject == null) {
			if (ps.typeObject != null) {
				return false;
			}
		}else{
			if (!this.typeObject.equals(ps.typeObject)) {
				return false;
			}
		}

		return isExpMapEqual(ps);
	}

	/**
	 * @return the italic
	 */
	public boolean isItalic() {
		if ((flags & ITALIC_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	public boolean isMerged() {
		if (rowMergedCount > 1 || colMergedCount > 1) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @return the splitted
	 */
	public boolean isSplitted() {
		if ((flags & SPLITTED_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @return the stretchWhenPaged
	 */
	public boolean isStretchWhenPaged() {
		if ((flags & STRETCHWHENPAGED_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @return the textWrap
	 */
	public boolean isTextWrap() {
		if ((flags & TEXTWRAP_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @return the underline
	 */
	public boolean isUnderline() {
		if ((flags & UNDERLINE_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		if ((flags & VISIBLE_FLAG) == 0) {
			return false;
		}else{
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Discards the version byte written by writeExternal; the remaining reads follow
		// writeExternal's order field for field.
		in.readByte();
		
		type 				= in.readByte();
		hAlign 				= in.readByte();
		vAlign 				= in.readByte();
		adjustSizeMode 		= in.readByte();
		diagonalStyle		= in.readByte();
		lbStyle 			= in.readByte();
		rbStyle 			= in.readByte();
		tbStyle 			= in.readByte();
		bbStyle 			= in.readByte();
		
		flags				= in.readShort();
		fontSize 			= in.readShort();
		rowMergedCount		= in.readInt();
		colMergedCount 		= in.readInt();
		foreColor			= in.readInt();
		backColor 			= in.readInt();
		
		diagonalColor		= in.readInt();
		
		lbColor 			= in.readInt();
		rbColor 			= in.readInt();
		tbColor 			= in.readInt();
		bbColor 			= in.readInt();
		
		diagonalWidth 		= in.readFloat();
		
		lbWidth 			= in.readFloat();
		rbWidth 			= in.readFloat();
		tbWidth 			= in.readFloat();
		bbWidth 			= in.readFloat();
		
		indent 				= in.readFloat();
		
		// These reads mirror writeExternal's writeObject calls, and the casts throw
		// ClassCastException if the stream holds other types at these positions.
		fontName 			= (String)in.readObject();
		
		notes 				= (String)in.readObject();
		hyperlink 			= (String)in.readObject();
		
		typeObject			= (IRecord)in.readObject();
		
		expMap = (ByteMap)in.readObject();
	}

	/* (non-Javadoc)
	 * @see com.valtavan.common.IRecord#serialize()
	 */
	public byte[] serialize() throws IOException {
		// Writes the compact record form that fillRecord reads back; the order of the writes here
		// defines that layout.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();

		out.writeByte(type);
		out.writeByte(hAlign);
		out.writeByte(vAlign);
		out.writeByte(adjustSizeMode);
		out.writeByte(diagonalStyle);
		out.writeByte(lbStyle);
		
		out.writeByte(rbStyle);
		out.writeByte(tbStyle);
		out.writeByte(bbStyle);
		
		out.writeShort(flags);
		out.writeShort(fontSize);
		out.writeInt(rowMergedCount);
		out.writeInt(colMergedCount);
		
		out.writeInt(foreColor);
		out.writeInt(backColor);
		
		out.writeInt(diagonalColor);
		
		out.writeInt(lbColor);
		out.writeInt(rbColor);
		out.writeInt(tbColor);
		out.writeInt(bbColor);
		
		out.writeFloat(diagonalWidth);
		
		out.writeFloat(lbWidth);
		out.writeFloat(rbWidth);
		out.writeFloat(tbWidth);
		out.writeFloat(bbWidth);
		
		out.writeFloat(indent);

		out.writeString(fontName);
		out.writeString(notes);
		out.writeString(hyperlink);

		// A boolean marker tells fillRecord whether a class name and nested record follow, so a
		// null typeObject costs only that marker.
		if (typeObject == null) {
			out.writeBoolean(false);
		}else{
			out.writeBoolean(true);
			
			// The runtime class name is stored so fillRecord can recreate the same concrete type
			// before filling it.
			out.writeString(typeObject.getClass().getName());
			out.writeRecord(typeObject);
		}
		
		// Duplicate keys and null values are removed from the live map before writing, so
		// serializing also changes this object's expMap.
		if (expMap != null) {
			expMap.purgeDupKeys();
			expMap.purgeNullValues();
		}
		out.writeRecord(expMap);
		
		return out.toByteArray();
	}

	/**
	 * @param adjustSize the adjustSizeMode to set
	 */
	public void setAdjustSizeMode(byte adjustSize) {
		this.adjustSizeMode = adjustSize;
	}

	/**
	 * @param bbcolor the bbColor to set
	 */
	public void setBBColor(int bbcolor) {
		bbColor = bbcolor;
	}

	/**
	 * @param bbstyle the bbStyle to set
	 */
	public void setBBStyle(byte bbstyle) {
		bbStyle = bbstyle;
	}

	/**
	 * @param bbwidth the bbWidth to set
	 */
	public void setBBWidth(float bbwidth) {
		bbWidth = bbwidth;
	}

	/**
	 * @param backColor the backColor to set
	 */
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	/**
	 * @param bold the bold to set
	 */
	public void setBold(boolean bold) {
		if (bold) {
			// Example for all flag setters: flags 0x01 with bold set becomes 0x01 | 0x10 = 0x11,
			// and clearing gives 0x11 & ~0x10 = 0x01. The short cast is needed because the bit
			// operations produce an int.
			flags = (short)(flags | BOLD_FLAG);
		}else{
			flags = (short)(flags & (~BOLD_FLAG));
		}
	}

	/**
	 * @param cellStyle
	 */
	public void setCellStyleToCell(CellStyle cellStyle){
		// Takes in the same subset of attributes that createCellStyleFormCell exports, giving each
		// CellStyle getter this property's current value as its argument. A null style changes
		// nothing.
		if (cellStyle == null) {
			return;
		}
		
		this.setBackColor(cellStyle.getBackColor(backColor));
		this.setForeColor(cellStyle.getForeColor(foreColor));
		this.setFontName(cellStyle.getFontName(fontName));
		this.setFontSize(cellStyle.getFontSize(fontSize));
		this.setBold(cellStyle.getBold(isBold()));
		this.setItalic(cellStyle.getItalic(isItalic()));
		this.setUnderline(cellStyle.getUnderline(isUnderline()));
		this.setVisible(cellStyle.getVisible(isVisible()));
		this.setVAlign(cellStyle.getVAlign(vAlign));
		this.setHAlign(cellStyle.getHAlign(hAlign));
		this.setIndent(cellStyle.getIndent(indent));
		
		this.setLBColor(cellStyle.getLBColor(lbColor));
		this.setLBStyle(cellStyle.getLBStyle(lbStyle));
		this.setLBWidth(cellStyle.getLBWidth(lbWidth));
		this.setRBColor(cellStyle.getRBColor(rbColor));
		this.setRBStyle(cellStyle.getRBStyle(rbStyle));
		this.setRBWidth(cellStyle.getRBWidth(rbWidth));
		this.setTBColor(cellStyle.getTBColor(tbColor));
		this.setTBStyle(cellStyle.getTBStyle(tbStyle));
		this.setTBWidth(cellStyle.getTBWidth(tbWidth));
		this.setBBColor(cellStyle.getBBColor(bbColor));
		this.setBBStyle(cellStyle.getBBStyle(bbStyle));
		this.setBBWidth(cellStyle.getBBWidth(bbWidth));
	}
	
	/**
	 * @param colMergedCount the colMergedCount to set
	 */
	public void setColMergedCount(int colMergedCount) {
		this.colMergedCount = colMergedCount;
	}

	/**
	 * @param diagonalColor the diagonalColor to set
	 */
	public void setDiagonalColor(int diagonalColor) {
		this.diagonalColor = diagonalColor;
	}

	/**
	 * @param diagonalStyle the diagonalStyle to set
	 */
	public void setDiagonalStyle(byte diagonalStyle) {
		this.diagonalStyle = diagonalStyle;
	}

	/**
	 * @param diagonalWidth the diagonalWidth to set
	 */
	public void setDiagonalWidth(float diagonalWidth) {
		this.diagonalWidth = diagonalWidth;
	}

	/**
	 * @param map the expMap to set
	 */
	public void setExpMap(ByteMap map) {
		this.expMap = map;
		
		// Clears the compiled cache so the next calcProperty compiles the new map.
		compiledExpMap = null;
	}

	/**
	 * @param fontName the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @param foreColor the foreColor to set
	 */
	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}

	/**
	 * @param align the hAlign to set
	 */
	public void setHAlign(byte align) {
		hAlign = align;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	/**
	 * @param indent the indent to set
	 */
	public void setIndent(float indent) {
		this.indent = indent;
	}

	/**
	 * @param italic the italic to set
	 */
	public void setItalic(boolean italic) {
		if (italic) {
			flags = (short)(flags | ITALIC_FLAG);
		}else{
			flags = (short)(flags & (~ITALIC_FLAG));
		}
	}

	/**
	 * @param lbcolor the lbColor to set
	 */
	public void setLBColor(int lbcolor) {
		lbColor = lbcolor;
	}

	/**
	 * @param lbstyle the lbStyle to set
	 */
	public void setLBStyle(byte lbstyle) {
		lbStyle = lbstyle;
	}

	/**
	 * @param lbwidth the lbWidth to set
	 */
	public void setLBWidth(float lbwidth) {
		lbWidth = lbwidth;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @param rbcolor the rbColor to set
	 */
	public void setRBColor(int rbcolor) {
		rbColor = rbcolor;
	}

	/**
	 * @param rbstyle the rbStyle to set
	 */
	public void setRBStyle(byte rbstyle) {
		rbStyle = rbstyle;
	}

	/**
	 * @param rbwidth the rbWidth to set
	 */
	public void setRBWidth(float rbwidth) {
		rbWidth = rbwidth;
	}

	/**
	 * @param rowMergedCount the rowMergedCount to set
	 */
	public void setRowMergedCount(int rowMergedCount) {
		// No range check; a value below 1 is stored as given, and isMerged treats it as unmerged.
		this.rowMergedCount = rowMergedCount;
	}

	/**
	 * @param splitted the splitted to set
	 */
	public void setSplitted(boolean splitted) {
		if (splitted) {
			flags = (short)(flags | SPLITTED_FLAG);
		}else{
			flags = (short)(flags & (~SPLITTED_FLAG));
		}
	}

	/**
	 * @param stretchWhenPaged the stretchWhenPaged to set
	 */
	public void setStretchWhenPaged(boolean stretchWhenPaged) {
		if (stretchWhenPaged) {
			flags = (short)(flags | STRETCHWHENPAGED_FLAG);
		}else{
			flags = (short)(flags & (~STRETCHWHENPAGED_FLAG));
		}
	}

	/**
	 * @param tbcolor the tbColor to set
	 */
	public void setTBColor(int tbcolor) {
		tbColor = tbcolor;
	}

	/**
	 * @param tbstyle the tbStyle to set
	 */
	public void setTBStyle(byte tbstyle) {
		tbStyle = tbstyle;
	}

	/**
	 * @param tbwidth the tbWidth to set
	 */
	public void setTBWidth(float tbwidth) {
		tbWidth = tbwidth;
	}

	/**
	 * @param textWrap the textWrap to set
	 */
	public void setTextWrap(boolean textWrap) {
		if (textWrap) {
			flags = (short)(flags | TEXTWRAP_FLAG);
		}else{
			flags = (short)(flags & (~TEXTWRAP_FLAG));
		}
		
	}

	/**
	 * @param type the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * @param typeObject the typeObject to set
	 */
	public void setTypeObject(IRecord typeObject) {
		this.typeObject = typeObject;
	}

	/**
	 * @param underline the underline to set
	 */
	public void setUnderline(boolean underline) {
		if (underline) {
			flags = (short)(flags | UNDERLINE_FLAG);
		}else{
			flags = (short)(flags &  (~UNDERLINE_FLAG));
		}
	}

	/**
	 * @param align the vAlign to set
	 */
	public void setVAlign(byte align) {
		vAlign = align;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			flags = (short)(flags | VISIBLE_FLAG);
		}else{
			flags = (short)(flags & (~VISIBLE_FLAG));
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal reads and discards this version byte; the fields then follow in the order
		// readExternal expects.
		out.writeByte(VERSION);
		
		out.writeByte(type);
		out.writeByte(hAlign);
		out.writeByte(vAlign);
		out.writeByte(adjustSizeMode);
		out.writeByte(diagonalStyle);
		out.writeByte(lbStyle);
		out.writeByte(rbStyle);
		out.writeByte(tbStyle);
		out.writeByte(bbStyle);
		out.writeShort(flags);
		out.writeShort(fontSize);
		out.writeInt(rowMergedCount);
		out.writeInt(colMergedCount);
		out.writeInt(foreColor);
		out.writeInt(backColor);
		
		out.writeInt(diagonalColor);
		
		out.writeInt(lbColor);
		out.writeInt(rbColor);
		out.writeInt(tbColor);
		out.writeInt(bbColor);
		
		out.writeFloat(diagonalWidth);
		
		out.writeFloat(lbWidth);
		out.writeFloat(rbWidth);
		out.writeFloat(tbWidth);
		out.writeFloat(bbWidth);
		
		out.writeFloat(indent);
		
		out.writeObject(fontName);
		
		out.writeObject(notes);
		out.writeObject(hyperlink);
		
		// writeObject requires a non-null typeObject to be Serializable, otherwise it throws
		// NotSerializableException; a null typeObject is written as null.
		out.writeObject(typeObject);
		
		// Same in-place purge as in serialize before the map is written.
		if (expMap != null) {
			expMap.purgeDupKeys();
			expMap.purgeNullValues();
		}
		out.writeObject(expMap);
	}
}
