/*
 * Serializable bean for a report background image: a type code, a display mode, a URL or class
 * name and raw image bytes, stored with no checks on any of them.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 报表背景图设置
 */
public class BackGraphConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte type;
	private byte dispMode;
	private String urlOrClassName;
	private byte[] imageBytes;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getDispMode() {
		return dispMode;
	}

	public void setDispMode(byte dispMode) {
		this.dispMode = dispMode;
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
		// The array is kept as given, not copied, so later changes to it show through.
		this.imageBytes = imageBytes;
	}
}
