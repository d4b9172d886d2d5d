/*
 * Plain mutable holder whose package-private fields the color table code reads and updates
 * directly.
 */
package com.valtavan.common;

/**
 * GifEncoder颜色表中的一项：颜色、出现次数和在颜色表中的序号
 */
class ColorEntry {
	int rgb;
	int count;
	int index;
	boolean isTransparent;

	ColorEntry(int rgb, int count, int index, boolean isTransparent) {
		this.rgb = rgb;
		this.count = count;
		this.index = index;
		this.isTransparent = isTransparent;
	}
}
