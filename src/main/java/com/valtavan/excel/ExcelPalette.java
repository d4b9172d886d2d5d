/*
 * Maps ARGB ints to palette indexes of a POI workbook and caches each result, so a given colour is
 * matched or allocated once. addColor2Map finds the nearest colour among the slots it scans. When
 * the match is not exact and room remains, it overwrites the next custom slot from 16 upward.
 * getColor only reads the cache.
 */
package com.valtavan.excel;

import java.awt.Color;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFPalette;

public class ExcelPalette {
	/**
	 * Key is the ARGB int as a decimal string; value is the chosen palette index as a decimal
	 * string.
	 */
	private Hashtable colorMap;
	private int customColorCount;
	private HSSFPalette palette;
	
	
	public ExcelPalette(HSSFPalette palette){
		colorMap = new Hashtable();
		customColorCount = 0;
		this.palette = palette;
	}
	
	public short addColor2Map(int argbColor) {
		Color c = new java.awt.Color( argbColor, true);			
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		
		int index = 0;
		double min = Double.MAX_VALUE;
		short[] setRgb = null;
		// Scans slots 8 to 15 plus one more for each custom colour already placed; after 3 custom
		// colours it scans 8 to 18.
		int iCount = customColorCount + 16;
		for (int i = 8; i < iCount; i++) {//排除0-7为默认颜色
			Integer colorInt = new Integer(i);
			short[] rgb = null;
			rgb = palette.getColor((short)i).getTriplet();

			// Squared RGB distance; the alpha byte of argbColor plays no part.
			double tmp = Math.pow(r - rgb[0], 2) + Math.pow(g - rgb[1], 2) + Math.pow(b - rgb[2], 2);
			if (tmp < min) {
				min = tmp;
				index = i;
				setRgb = rgb;
				if (min == 0) {//已有匹配色
					setRgb = null;
					break;
				}
			}
		}
		// Up to 48 custom colours fit in slots 16 to 63; after that, the nearest existing colour's
		// index is cached and returned instead.
		if (setRgb != null && customColorCount < 48) {
			index = 16 + (customColorCount++);//自定义颜色索引从16开始
			palette.setColorAtIndex((short)index, (byte)r, (byte)g, (byte)b);
		}
		colorMap.put(String.valueOf(argbColor), String.valueOf(index));
		return (short)index;
	}
    
	
	public Object getColor(int color){
		return colorMap.get(String.valueOf(color));
	}
	
	
	
	public void setColor(int index, short r, short g, short b){
		palette.setColorAtIndex((short)index, (byte)r, (byte)g, (byte)b);
	}
}
