/*
 * Holds display and input metadata for one field: name, caption, output format, edit style,
 * validity expression and the columns to show for table input, each with a plain getter and
 * setter. Externalization writes a version byte, then the six values in a fixed order.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 字段属性类，这里指出字段的说明问题
 * 
 *
 */
public class Description implements Externalizable {
	private static final long serialVersionUID = 83886343L;
	private String name; // 字段名
	private String caption; // 字段标题
	private String format; // 格式化，针对格式化输出
	private EditStyle editStyle; // 输入方式，比如下拉选择之类
	private String validity; // 合法性表达式，比如必须大于0
	private String []tableCols; // 当表格据此读入时，显示哪些列
	
	/**
	 * Version 2 streams include tableCols; version 1 streams end after validity.
	 */
	private static final byte VERSION = 2;
	
	
	public String getCaption() {
		return caption;
	}

	public EditStyle getEditStyle() {
		return editStyle;
	}

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}

	public String[] getTableCols() {
		return tableCols;
	}

	public String getValidity() {
		return validity;
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		byte ver = in.readByte();

		name = (String)in.readObject();
		caption = (String)in.readObject();
		format = (String)in.readObject();
		editStyle = (EditStyle)in.readObject();
		validity = (String)in.readObject();
		// Older data has no column list, so tableCols stays null for it.
		if (ver > 1) tableCols = (String[])in.readObject();
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setEditStyle(EditStyle editStyle) {
		this.editStyle = editStyle;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTableCols(String[] tableCols) {
		this.tableCols = tableCols;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	/**
	 * The order here must match readExternal, which reads by position.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);

		out.writeObject(name);
		out.writeObject(caption);
		out.writeObject(format);
		out.writeObject(editStyle);
		out.writeObject(validity);
		out.writeObject(tableCols);
	}
}
