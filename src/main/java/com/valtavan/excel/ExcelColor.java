/*
 * Converts colours between the reporting model's ARGB ints and the indexed palette of the binary
 * Excel format. getBackColor and getColorInReport go from a palette index to an ARGB int. They use
 * the workbook's custom palette when there is one, and otherwise a copy of POI's standard index
 * table. transColor goes the other way: it asks an ExcelPalette for a cached index, and the
 * palette allocates one when the colour is new.
 */
package com.valtavan.excel;

import java.awt.Color;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * 将dm颜色转换为excel颜色
 *
 */
public class ExcelColor {
	/**
	 * Copy of POI's standard index-to-colour table, keyed by Integer index. It is built once when
	 * the class loads and is read by the lookups below when no custom palette is available.
	 */
	private static Hashtable indexHash;
	static {
	    new HSSFColor();
	    indexHash  = new Hashtable(HSSFColor.getIndexHash());
	} 

	/**
	 * 取给定样式的填充色，如果取不到或是黑色，将其转换为给定的缺省色
	 * @param wb
	 * @param style
	 * @param defColor
	 * @return
	 */
	public static int getBackColor(HSSFWorkbook wb, HSSFCellStyle style, Color defColor) {
		short backIndex = style.getFillBackgroundColor();//先获取填充背景色
		short foreIndex = style.getFillForegroundColor();//再获取填充前景色
		//如果填充背景色为自动(backIndex >= 64)，则改用填充前景色
		
		HSSFPalette p = wb.getCustomPalette();
		if (backIndex >= 64) {
			HSSFColor c = null;
			if (p != null) {
				c = p.getColor(foreIndex);
			}
			else {
				// Indexes below 8 are shifted up by 8 before the lookup, so index 2 is read as 10;
				// a missing entry falls back to defColor.
				c = (HSSFColor) indexHash.get(new Integer( (foreIndex < 8)? (foreIndex + 8):foreIndex ));
			}
			if (c == null){
				return defColor.getRGB();
			}
			// Only this foreground branch treats index 0x40 and black specially; the background
			// branch below returns whatever triplet it finds.
			if (c.getIndex() == 0x40) {
				return ExcelUtil.COLOR_TRANSPARENT;//这种情况要求excel直接以原样式填充，所以直接返回透明色即可
			};				
			
			short[] rgb = c.getTriplet();
			if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0){//如果是黑色, 返回缺省色
				return defColor.getRGB();
			}
			else {
				return (new Color(rgb[0], rgb[1], rgb[2])).getRGB();
			}
		}
		else {
			HSSFColor c = null;
			if (p != null) {
				c = p.getColor(backIndex);
			}
			else {
				c = (HSSFColor) indexHash.get(new Integer( (backIndex < 8)? (backIndex + 8):backIndex ));
			}
			if (c == null){
				return defColor.getRGB();
			}
			
			short[] rgb = c.getTriplet();
			return (new Color(rgb[0], rgb[1], rgb[2])).getRGB();				
		}
	}

/**
 * 得到索引对应的颜色
 * @param index
 * @param defaultColor
 * @return int
 */

public static int getColorInReport(short index,Color defaultColor){
	if(index<8){
		index = (short) (index + 8);
	}
	HSSFColor pal = null;
    // The key is built from the decimal text of the already shifted index, so index 3 is looked up
    // as key 11.
    Integer key = Integer.valueOf(index+"");
    pal =(HSSFColor)indexHash.get(key);
    //从索引对照表中取得相应颜色
    if(pal ==null){
    	return defaultColor.getRGB();
    }
    short[] rgb = pal.getTriplet();
    return new Color(rgb[0],rgb[1],rgb[2]).getRGB();
}


/**
 * 将aoe的rgb转化为excel的索引
 * @param argb
 * @param palette
 * @return short
 */
public static short transColor(int argb, ExcelPalette palette){
    // The palette cache stores indexes as decimal strings, so a cached hit is parsed back into a
    // short.
    Object obj = palette.getColor(argb);
    if(obj ==null){
		return palette.addColor2Map(argb);
    }else{
    	return Short.valueOf( (String)obj ).shortValue();
    }
}

}
