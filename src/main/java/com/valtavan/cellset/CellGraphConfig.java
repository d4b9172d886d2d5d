package com.valtavan.cellset;

import com.valtavan.common.ICloneable;

import java.io.Serializable;

/**
 * 单元格的图形设置：图片来自URL（或生成图片的类名），或者直接保存图片的字节；
 * order表示图形画在单元格文字的前面还是后面。
 */
public class CellGraphConfig implements ICloneable, Serializable {
	private static final long serialVersionUID = 67174406L;

	private byte type; // 0 URL或类名，1 图片字节
	private byte order; // 0 在文字后面，1 在文字前面
	private String urlOrClassName;
	private byte[] imageBytes;

	public Object deepClone() {
		CellGraphConfig config = new CellGraphConfig();
		config.type = type;
		config.order = order;
		config.urlOrClassName = urlOrClassName;
		if (imageBytes != null) config.imageBytes = (byte[])imageBytes.clone();
		return config;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getOrder() {
		return order;
	}

	public void setOrder(byte order) {
		this.order = order;
	}

	public String getURLOrClassName() {
		return urlOrClassName;
	}

	public void setURLOrClassName(String urlOrClassName) {
		this.urlOrClassName = urlOrClassName;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
