/*
 * Wraps the bytes of a computed picture; the constructor keeps the given array, and getValue
 * returns that same array.
 */
package com.ixbeto.report4.usermodel.graph;

import java.io.Serializable;

/**
 * 图片单元格计算出的图片：图片文件的字节（JPEG、PNG或GIF）
 */
public class ImageValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] value;

	public ImageValue(byte[] value) {
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}
}
