/*
 * Holds a template's drawing settings for report cells: font, colors, alignment, indent, display
 * format, zoom, custom expressions, and four border sets (bb, tb, lb, rb), each with a color,
 * style and width. A shared default template is created lazily or rebuilt from a CellStyle, and
 * copyDefaultTemplet copies its style fields into a new object. There are two versioned formats:
 * write/read at version 4 carry every field, while writeExternal/readExternal at version 2 leave
 * out the borders. The cached Font is rebuilt from fontName, bold, italic and fontSize whenever
 * one of those changes, and also whenever getFont is called.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datamodel.CellProperty;

import java.awt.Color;
import java.awt.Font;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * 模版对象，保存报表的绘制信息
 */
public class TempletConfig implements Externalizable {
	public static String DEFAULT = "default";
	/** 表达式之间的分隔符 */
	public static String EXPS_SEPARATOR = "<e>";
	
	private static final long serialVersionUID = 1L;
	
	private Color backColor;
	/**
	 * Border colors are kept as packed RGB ints, unlike foreColor and backColor, which are Color
	 * objects. They are written with writeInt and read with readInt.
	 */
	private int bbcolor;
	private byte bbstyle;
	private float bbwidth;

	/**
	 * Static and shared. Every caller of getDefaultTemplet gets this same object, so changes made
	 * through it are seen everywhere until setDefaultTemplet replaces it.
	 */
	static TempletConfig defaultTemplet; // 默认的模版

	private boolean bold;
	/**
	 * A cached font, rebuilt by updateFont; getFont rebuilds it before returning it, so callers
	 * always get the current font fields.
	 */
	private transient Font f;
	private boolean italic;
	private boolean underline;
	private String fontName;

	private short fontSize;

	private Color foreColor;
	private String format; // 显示格式
	private byte hAlign;
	public int indent;// 缩进

	private int lbcolor;// 左边框色彩
	private byte lbstyle;
	private float lbwidth;
	String name;
	private int rbcolor;
	private byte rbstyle;
	private float rbwidth;
	private int tbcolor;
	private byte tbstyle;
	private float tbwidth;
	private byte vAlign;
	public float zoom; // 自动缩放比例
	public String exps; // 自定义属性字段

	/**
	 * Border defaults are light gray, style 3 and width 1 on all four sides; zoom starts at 1 and
	 * indent at 2.
	 */
	public TempletConfig() {
		bold = false;
		fontName = "Dialog";
		fontSize = 12;
		format = null;
		foreColor = Color.black;
		hAlign = -1; // -1 表示未设置水平对齐
		vAlign = 0;
		backColor = Color.white;
		indent = 2;
		italic = false;
		underline = false;
		zoom = 1;

		bbcolor = Color.lightGray.getRGB();
		tbcolor = Color.lightGray.getRGB();
		lbcolor = Color.lightGray.getRGB();
		rbcolor = Color.lightGray.getRGB();
		bbstyle = 3;
		tbstyle = 3;
		lbstyle = 3;
		rbstyle = 3;
		bbwidth = 1;
		tbwidth = 1;
		lbwidth = 1;
		rbwidth = 1;
		
		f = new Font("Dialog", Font.PLAIN, 13);
	}

	/**
	 * Copies the style and border fields from the shared default. Name, format, exps and zoom are
	 * not copied and keep constructor values (null, null, null, 1). Because hAlign is copied
	 * through getHAlign, an unset -1 in the default becomes 1 in the copy.
	 */
	public static TempletConfig copyDefaultTemplet() {
		TempletConfig templet = new TempletConfig();
		TempletConfig defaultTmp = getDefaultTemplet();
		templet.setBackColor(defaultTmp.getBackColor());
		templet.setBold(defaultTmp.isBold());
		templet.setFontName(defaultTmp.getFontName());
		templet.setFontSize(defaultTmp.getFontSize());
		templet.setForeColor(defaultTmp.getForeColor());
		templet.setHAlign(defaultTmp.getHAlign());
		templet.setIndent(defaultTmp.getIndent());
		templet.setItalic(defaultTmp.isItalic());
		templet.setUnderline(defaultTmp.isUnderline());
		templet.setVAlign(defaultTmp.getVAlign());
		
		templet.setBbcolor(defaultTmp.getBbcolor());
		templet.setBbstyle(defaultTmp.getBbstyle());
		templet.setBbwidth(defaultTmp.getBbwidth());
		templet.setTbcolor(defaultTmp.getTbcolor());
		templet.setTbstyle(defaultTmp.getTbstyle());
		templet.setTbwidth(defaultTmp.getTbwidth());
		templet.setLbcolor(defaultTmp.getLbcolor());
		templet.setLbstyle(defaultTmp.getLbstyle());
		templet.setLbwidth(defaultTmp.getLbwidth());
		templet.setRbcolor(defaultTmp.getRbcolor());
		templet.setRbstyle(defaultTmp.getRbstyle());
		templet.setRbwidth(defaultTmp.getRbwidth());
		return templet;
	}

	public Color getBackColor() {
		return backColor;
	}

	public int getBbcolor() {
		return bbcolor;
	}

	public byte getBbstyle() {
		return bbstyle;
	}

	public float getBbwidth() {
		return bbwidth;
	}

	/**
	 * On the first call this creates a template with constructor defaults; later calls return that
	 * same object until setDefaultTemplet replaces it.
	 */
	public static TempletConfig getDefaultTemplet() {
		if (defaultTemplet == null) // 未指定时生成默认模版
			defaultTemplet = new TempletConfig();
		return defaultTemplet;
	}

	/**
	 * @return Returns the exps.
	 */
	public String getExps() {
		return exps;
	}

	public Font getFont() {
		updateFont();
		return f;
	}

	public String getFontName() {
		return fontName;
	}

	public short getFontSize() {
		return fontSize;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public String getFormat() {
		return format;
	}

	public byte getHAlign() {
		// 未设置时返回默认对齐值 1
		if (hAlign == -1)
			return 1;
		else
			return hAlign;
	}

	/**
	 * Returns the raw field, so -1 still means unset, whereas getHAlign maps it to 1. For example,
	 * a new template gives -1 here and 1 there.
	 */
	byte getHAlignValue() {
		return hAlign;
	}

	public int getIndent() {
		return indent;
	}

	/**
	 * @return Returns the lbcolor.
	 */
	public int getLbcolor() {
		return lbcolor;
	}

	/**
	 * @return 返回左边框样式
	 */
	public byte getLbstyle() {
		return lbstyle;
	}
	public float getLbwidth() {
		return lbwidth;
	}

	public String getName() {
		return name;
	}

	public int getRbcolor() {
		return rbcolor;
	}

	public byte getRbstyle() {
		return rbstyle;
	}

	public float getRbwidth() {
		return rbwidth;
	}

	public int getTbcolor() {
		return tbcolor;
	}

	public byte getTbstyle() {
		return tbstyle;
	}

	public float getTbwidth() {
		return tbwidth;
	}

	public byte getVAlign() {
		return vAlign;
	}

	public float getZoom() {
		return zoom;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	/**
	 * 按版本号读取模版属性
	 */
	public void read(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// The fields after vAlign depend on the version byte: exps from version 2, zoom from 3,
		// and the twelve border values from 4. Any field the stream lacks keeps its current value
		// on this object. The reading order must match write exactly.
		byte ver = in.readByte();
		name = (String) in.readObject();
		fontName = (String) in.readObject();
		fontSize = in.readShort();

		bold = in.readBoolean();
		italic = in.readBoolean();
		underline = in.readBoolean();

		format = (String) in.readObject();
		foreColor = AnalyzeUtils.readColor(in);
		hAlign = in.readByte();

		// Unlike readExternal, this method reads these three fields for every version.
		backColor = AnalyzeUtils.readColor(in);
		indent = in.readInt();
		vAlign = in.readByte();
		if (ver > 1)
			exps = (String) in.readObject();
		if (ver > 2)
			zoom = in.readFloat();
		if (ver > 3){
			bbcolor = in.readInt();
			tbcolor = in.readInt();
			lbcolor = in.readInt();
			rbcolor = in.readInt();
			
			bbstyle = in.readByte();
			tbstyle = in.readByte();
			lbstyle = in.readByte();
			rbstyle = in.readByte();
			
			bbwidth = in.readFloat();
			tbwidth = in.readFloat();
			lbwidth = in.readFloat();
			rbwidth = in.readFloat();
		}
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// For version 1, only the fields up to hAlign are read. From version 2, backColor, indent,
		// vAlign, exps and zoom follow. Borders never appear in this format, so after
		// deserialization they keep the constructor defaults.
		byte ver = in.readByte();
		name = (String) in.readObject();
		fontName = (String) in.readObject();
		fontSize = in.readShort();

		bold = in.readBoolean();
		italic = in.readBoolean();
		underline = in.readBoolean();

		format = (String) in.readObject();
		foreColor = AnalyzeUtils.readColor(in);
		hAlign = in.readByte();

		if (ver > 1) {
			backColor = AnalyzeUtils.readColor(in);
			indent = in.readInt();
			vAlign = in.readByte();
			exps = (String) in.readObject();
			zoom = in.readFloat();
		}
	}

	/**
	 * Bold adds 1 and italic adds 2, matching Font.BOLD and Font.ITALIC, so bold italic gives
	 * style 3. Underline is not part of the Font, which is why setUnderline does not rebuild it.
	 */
	private void updateFont() {
		int fontStyle = 0;
		if (bold) {
			fontStyle++;
		}
		if (italic) {
			fontStyle += 2;
		}
		f = new Font(fontName, fontStyle, fontSize);
	}

	/**
	 * @param color
	 */
	public void setBackColor(Color color) {
		backColor = color;
	}


	public void setBbcolor(int bbcolor) {
		this.bbcolor = bbcolor;
	}

	/**
	 * 设置下边框样式
	 * @param bbstyle 下边框样式
	 */
	public void setBbstyle(byte bbstyle) {
		this.bbstyle = bbstyle;
	}

	public void setBbwidth(float bbwidth) {
		this.bbwidth = bbwidth;
	}

	public void setBold(boolean b) {
		bold = b;
		updateFont();
	}

	/**
	 * 根据单元格样式设置默认模版
	 */
	public static void setDefaultTemplet(CellStyle cs) {

		// Builds a new shared default instead of editing the old one, so any reference to the
		// previous default keeps its values. Colors arrive as ints and are wrapped in Color. The
		// indent is truncated to an int, so 2.7 becomes 2.
		defaultTemplet = new TempletConfig();
		CellProperty cp = new CellProperty();
		// The cell style is applied to a blank CellProperty so that its getters can be read field
		// by field.
		cp.setCellStyleToCell(cs);
		defaultTemplet.setBackColor(new Color(cp.getBackColor()));
		defaultTemplet.setBold(cp.isBold());
		defaultTemplet.setFontName(cp.getFontName());
		defaultTemplet.setFontSize(cp.getFontSize());
		defaultTemplet.setForeColor(new Color(cp.getForeColor()));
		defaultTemplet.setHAlign(cp.getHAlign());
		defaultTemplet.setIndent(Float.valueOf(cp.getIndent()).intValue());
		defaultTemplet.setItalic(cp.isItalic());
		defaultTemplet.setUnderline(cp.isUnderline());
		defaultTemplet.setVAlign(cp.getVAlign());

		defaultTemplet.setBbcolor(cp.getBBColor());
		defaultTemplet.setBbstyle(cp.getBBStyle());
		defaultTemplet.setBbwidth(cp.getBBWidth());
		defaultTemplet.setTbcolor(cp.getTBColor());
		defaultTemplet.setTbstyle(cp.getTBStyle());
		defaultTemplet.setTbwidth(cp.getTBWidth());
		defaultTemplet.setLbcolor(cp.getLBColor());
		defaultTemplet.setLbstyle(cp.getLBStyle());
		defaultTemplet.setLbwidth(cp.getLBWidth());
		defaultTemplet.setRbcolor(cp.getRBColor());
		defaultTemplet.setRbstyle(cp.getRBStyle());
		defaultTemplet.setRbwidth(cp.getRBWidth());

	}

	/**
	 * @param exps
	 *            The exps to set.
	 */
	public void setExps(String exps) {
		this.exps = exps;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
		updateFont();
	}

	public void setFontSize(short size) {
		fontSize = size;
		updateFont();
	}

	public void setForeColor(Color color) {
		foreColor = color;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 设置水平对齐方式
	 */
	public void setHAlign(byte hAlign) {
		this.hAlign = hAlign;
	}

	public void setIndent(int inde) {
		this.indent = inde;
	}

	public void setItalic(boolean b) {
		italic = b;
		updateFont();
	}

	public void setLbcolor(int lbcolor) {
		this.lbcolor = lbcolor;
	}

	/**
	 * 设置左边框样式
	 * @param lbstyle 左边框样式
	 */
	public void setLbstyle(byte lbstyle) {
		this.lbstyle = lbstyle;
	}

	/**
	 * 设置左边框宽度
	 * @param lbwidth
	 */
	public void setLbwidth(float lbwidth) {
		this.lbwidth = lbwidth;
	}

	
	public void setName(String name) {
		this.name = name;
	}


	public void setRbcolor(int rbcolor) {
		this.rbcolor = rbcolor;
	}

	public void setRbstyle(byte rbstyle) {
		this.rbstyle = rbstyle;
	}

	public void setRbwidth(float rbwidth) {
		this.rbwidth = rbwidth;
	}

	public void setTbcolor(int tbcolor) {
		this.tbcolor = tbcolor;
	}

	public void setTbstyle(byte tbstyle) {
		this.tbstyle = tbstyle;
	}

	public void setTbwidth(float tbwidth) {
		this.tbwidth = tbwidth;
	}

	public void setUnderline(boolean b) {
		underline = b;
	}

	public void setVAlign(byte vAlign) {
		this.vAlign = vAlign;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	/**
	 * Version 4 writes every persisted field; read uses the same layout and gates the later fields
	 * on this byte. Name, fontName, format and exps go through writeObject, so null values come
	 * back as null.
	 */
	public void write(ObjectOutputStream out) throws IOException {
		byte wVer = 4;
		out.writeByte(wVer);
		out.writeObject(name);
		out.writeObject(fontName);
		out.writeShort(fontSize);

		out.writeBoolean(bold);
		out.writeBoolean(italic);
		out.writeBoolean(underline);

		out.writeObject(format);
		AnalyzeUtils.writeColor(out, foreColor);
		out.writeByte(hAlign);

		AnalyzeUtils.writeColor(out, backColor);
		out.writeInt(indent);
		out.writeByte(vAlign);
		out.writeObject(exps);
		out.writeFloat(zoom);
		out.writeInt(bbcolor);
		out.writeInt(tbcolor);
		out.writeInt(lbcolor);
		out.writeInt(rbcolor);
		out.writeByte(bbstyle);
		out.writeByte(tbstyle);
		out.writeByte(lbstyle);
		out.writeByte(rbstyle);
		out.writeFloat(bbwidth);
		out.writeFloat(tbwidth);
		out.writeFloat(lbwidth);
		out.writeFloat(rbwidth);
	}

	/**
	 * 写出本对象的属性
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes the version 2 layout, which matches write up to zoom but has no borders. Pair it
		// only with readExternal: read, seeing version 2, stops after exps and does not take zoom.
		byte wVer = 2;
		out.writeByte(wVer);
		out.writeObject(name);
		out.writeObject(fontName);
		out.writeShort(fontSize);

		out.writeBoolean(bold);
		out.writeBoolean(italic);
		out.writeBoolean(underline);

		out.writeObject(format);
		AnalyzeUtils.writeColor(out, foreColor);
		out.writeByte(hAlign);

		AnalyzeUtils.writeColor(out, backColor);
		out.writeInt(indent);
		out.writeByte(vAlign);
		out.writeObject(exps);
		out.writeFloat(zoom);

	}
}
