package com.valtavan.cellset;

import com.valtavan.common.ICloneable;

import java.io.Serializable;

/**
 * 报表的背景图设置：图片来自URL（或生成图片的类名），或者直接保存图片的字节。
 */
public class BackGraphConfig implements ICloneable, Serializable {
	private static final long serialVersionUID = 67174405L;

	private byte type; // 0 URL或类名，1 图片字节
	private byte dispMode; // 0 平铺，1 拉伸
	private String urlOrClassName;
	private byte[] imageBytes;

	public Object deepClone() {
		BackGraphConfig config = new BackGraphConfig();
		config.type = type;
		config.dispMode = dispMode;
		config.urlOrClassName = urlOrClassName;
		// 图片字节复制一份，两个设置互不影响
		if (imageBytes != null) config.imageBytes = (byte[])imageBytes.clone();
		return config;
	}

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
		this.imageBytes = imageBytes;
	}
}
