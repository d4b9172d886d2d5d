/*
 * Serializable bean for a cell's layer image: type code, stacking order, URL or class name and raw
 * bytes, all stored as given without checks.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 单元格图层图片设置
 */
public class CellGraphConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte type;
	private byte order;
	private String urlOrClassName;
	private byte[] imageBytes;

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

	/**
	 * Keeps the caller's array itself, so changes made to it afterwards are seen here.
	 */
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
