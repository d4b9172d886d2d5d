/*
 * Static helpers that turn a NormalCell's properties into an HSSF cell style for export. getStyle
 * works out alignment, borders, background and a number or date format. It then returns an equal
 * style from the caller's styles list or creates one. Fonts, data formats and colours are cached
 * the same way, in a caller-owned list, a Hashtable and an ExcelPalette. The same collections must
 * therefore be passed for every cell of one workbook, or duplicates are created. getValue and
 * convertFormat support the format choice.
 */
package com.valtavan.excel;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Sentence;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel导出工具
 *
 */
public class ExcelUtil {

	/**
	 * A cell back colour equal to this value gets automatic fill (index 64) and no solid pattern
	 * in getStyle; ExcelColor also returns it for index 0x40.
	 */
	public static int COLOR_TRANSPARENT = 0xffffff;

	public static final float TRANS_CONSTANT_ROW = 19.62F;
	public static final float TRANS_CONSTANT_COL = 42.74F;

	/**
	 * Returns POI border codes such as 1 thin, 2 medium and 5 thick. Style 3 picks by width: 1.2
	 * gives 2, and 1.8 or 3 give 5. Style 2 gives 8 above width 1, else 3. Style 1 gives 10 above
	 * width 1, else 9. Any unknown style gives 1.
	 */
	private static short borderStyleToIndex(byte borderStyle, float width) {
		if (borderStyle == 0) {
			return 0; // 无边框
		} else if (borderStyle == 2) {
			if (width > 1) {
				return 8;
			}
			return 3;
		} else if (borderStyle == 1) {
			if (width > 1) {
				return 10;
			}
			return 9;
		} else if (borderStyle == 4) {
			return 6;
		} else if (borderStyle == 3) {
			if (width < 0.75){
				return 1; 
			}
			if (width <= 1) {
				return 1;
			} else if (width <= 1.5) {
				return 2;
			} else if (width <= 2) {
				return 5;
			}
			return 5;
		} else {
			return 1; // 默认为 thin
		}
	}

	/**
	 * 将dm中的颜色对应excel中的颜色索引
	 * @param color
	 * @param palette
	 * @return short
	 */
	private static short colorIndex(int color , ExcelPalette palette ){
        return ExcelColor.transColor(color, palette);
		}

	/**
	 * 创建字体
	 * @param cell
	 * @param palette
	 * @param fonts
	 * @param wb
	 * @return HSSFFont
	 */
	private static HSSFFont createFont(INormalCell cell, ExcelPalette palette,ArrayList fonts ,HSSFWorkbook wb) {
		// The cell must be a NormalCell. Its font size is used directly as points, unlike
		// ExcelReport, which converts from pixels.
		CellProperty cp = ((NormalCell) cell).getCellProperty();
		String fontName = cp.getFontName();
		short fontSize = cp.getFontSize(); // 字号大小
		// The colour is resolved to a palette index first, so it can be compared with the colour
		// of cached fonts.
		short fontColor = colorIndex(cp.getForeColor(), palette);
		short fontBold = (cp.isBold() ? HSSFFont.BOLDWEIGHT_BOLD: HSSFFont.BOLDWEIGHT_NORMAL);
		boolean fontItalic = cp.isItalic();
		byte fontUnderline = (cp.isUnderline() ? HSSFFont.U_SINGLE: HSSFFont.U_NONE);
		
		for (int i = 0; i < fonts.size(); i++) {
			HSSFFont font = (HSSFFont) fonts.get(i);
			// Font names match ignoring case; every other attribute must match exactly.
			if (font.getFontName().equalsIgnoreCase(fontName) ) {
				if( font.getFontHeightInPoints() == fontSize && font.getColor() == fontColor &&
					font.getBoldweight() == fontBold && font.getItalic() == fontItalic &&
					font.getUnderline() == fontUnderline) {
					return font;
				}
			}
		}
		HSSFFont font = wb.createFont();
		font.setFontName(fontName);
		font.setFontHeightInPoints(fontSize);
		font.setColor(fontColor);
		font.setBoldweight(fontBold);
		font.setItalic(fontItalic);
		font.setUnderline(fontUnderline);
		font.setCharSet((byte) -122);//GB2312字符集
		fonts.add(font);
		return font;
	}
	
	/**
	 * 创建格式化
	 * @param fmt
	 * @param wb
	 * @param formats
	 * @return short
	 */
	private static short formatIndex(String fmt, HSSFWorkbook wb,Hashtable formats) {
		// formats maps a format string to its workbook index as a decimal string, so each string
		// is registered with createDataFormat only once.
		if (formats.containsKey(fmt)) {
			String s = (String)formats.get(fmt);
			return Short.parseShort(s);
		} else {
			
			HSSFDataFormat  dFormat = wb.createDataFormat();
			short format = dFormat.getFormat(fmt);
			formats.put(fmt, String.valueOf(format));
			return format;
		}
	}
	
	/**
	 * dispText must not be null, since it is trimmed. A non-empty fmt overrides the automatic date
	 * or number format.
	 */
	public static HSSFCellStyle getStyle(NormalCell nc,HSSFWorkbook wb,ArrayList fonts ,ArrayList styles,Hashtable formats, ExcelPalette palette, boolean hasExp , String dispText,String fmt){
		short align = HSSFCellStyle.ALIGN_CENTER;
		short valign = HSSFCellStyle.VERTICAL_CENTER;
		boolean wordwrap = false;
		short borderLeft = 0;
		short borderRight = 0;
		short borderTop = 0;
		short borderBottom = 0;
		short borderLeftColor = 8;
		short borderRightColor = 8;
		short borderTopColor = 8;
		short borderBottomColor = 8;
		short backColor = 9;
		// format keeps this starting value unless one of the branches below replaces it.
		short format = 49;
		
		CellProperty cp = nc.getCellProperty();
		
		byte alignh = cp.getHAlign();
		// HAlign 0 is left and 2 is right; any other value stays centred. VAlign is read the same
		// way for top and bottom.
		if (alignh == 0) {
			align = HSSFCellStyle.ALIGN_LEFT;
		} else if (alignh == 2) {
			align = HSSFCellStyle.ALIGN_RIGHT;
		}
		

		// 设置垂直对齐方式
		byte alignv = cp.getVAlign();
		if (alignv == 0) {
			valign = HSSFCellStyle.VERTICAL_TOP;
		} else if (alignv == 2) {
			valign = HSSFCellStyle.VERTICAL_BOTTOM;
		}

		// 设置自动换行
		wordwrap = false;

		// 设置边框类型
		borderLeft = borderStyleToIndex(cp.getLBStyle(), cp.getLBWidth());
		borderLeftColor = colorIndex(cp.getLBColor(), palette);
		borderTop = borderStyleToIndex(cp.getTBStyle(), cp.getTBWidth());
		borderTopColor = colorIndex(cp.getTBColor(), palette);
		borderRight = borderStyleToIndex(cp.getRBStyle(), cp.getRBWidth());
		borderRightColor = colorIndex(cp.getRBColor(), palette);
		borderBottom = borderStyleToIndex(cp.getBBStyle(), cp.getBBWidth());
		borderBottomColor = colorIndex(cp.getBBColor(), palette);
		// Transparent becomes automatic fill, and no solid pattern is set at creation.
		if (cp.getBackColor() == COLOR_TRANSPARENT) {
			backColor = 64; // 自动色
		} else {
			backColor = colorIndex(cp.getBackColor(), palette);
		}
		dispText = dispText.trim();
		
		// Timestamp and Time are Date subclasses, so they are tested before the plain date format.
		// Dates before the epoch have negative time and fall through to the later branches.
		if (nc.getValue() instanceof Date && ((Date)nc.getValue()).getTime()>=0) {
			HSSFDataFormat  dFormat = wb.createDataFormat();
			if(fmt!=null &&fmt.trim().length()>0){
				format = dFormat.getFormat(convertFormat(fmt));
			}else{
				if(nc.getValue() instanceof Timestamp){
				format = dFormat.getFormat("yyyy-mm-dd hh:mm:ss.000");
				}else if(nc.getValue() instanceof Time){
					format = dFormat.getFormat("hh:mm:ss");
				}else{
					format = dFormat.getFormat("yyyy-mm-dd");
				}			
				
			}
		} else if (nc.getValue() instanceof Number  && !(dispText.startsWith("0") && dispText.indexOf(".")<0 && dispText.trim().length()>1)) {
			// Numbers shown with a leading zero, no point and more than one character, such as
			// "007", skip this branch and only get the text-length rule.
			try {				 
				double d = Double.parseDouble(dispText);
				// Exponent text such as "1.5E10" parses but is sent to the catch branch
				// deliberately.
				if(dispText.toLowerCase().indexOf("e") >=0 ) throw new Exception();//处理科学计数法
				// Values above 99999999999999 keep the starting format.
				if (d <= 99999999999999.0) {
					if(fmt!=null &&fmt.trim().length()>0){
						format = formatIndex(fmt.trim(), wb,formats);
					}else{
						if (d  == 0) {
							fmt = "0";
							format = formatIndex( fmt, wb,formats);
						}else{
							fmt = "0";
							// One zero per displayed decimal digit: "3.140" gives pos 1, the loop
							// runs for m = 1 to 3, and the format is "0.000".
							int pos = dispText.indexOf(".");
							if (pos > 0) {
								fmt = fmt + ".";
								dispText = dispText.trim();
								for (int m = pos; m < dispText.length() - 1; m++) {
									fmt = fmt +  "0";
								}
							}
							format = formatIndex(fmt,wb,formats);
						}
					}
				}
			} catch (Throwable e) {
				// On failure, the raw value text is tried. If it differs from the display text and
				// parses as a number, a given fmt is applied; otherwise only the length rule below
				// applies.
				String s = getValue(nc);
				s = s.trim();
				if (!s.equals(dispText)) {
					try {
						Double.parseDouble(s);
						if(fmt!=null &&fmt.trim().length()>0){                          
							format = formatIndex(fmt.trim(), wb,formats);
						}
					} catch (Throwable e1) {
						// Empty or over-80-character text gets built-in format 0.
						if(dispText.length() == 0 || dispText.length() > 80){
							format = 0;
						}
					}
				} else {
					if(dispText.length() == 0 || dispText.length() > 80){
						format = 0;
					}
				}				
			}
		} else {
			if(dispText.length() == 0 || dispText.length() > 80){
				format = 0;
			}
		}
		
		HSSFFont font = createFont(nc,palette,fonts,wb);
		HSSFCellStyle style;
		// A style is reused only when all fourteen compared attributes match, the font index
		// included.
		for (int i = 0; i < styles.size(); i++) {
			style = (HSSFCellStyle) styles.get(i);
			if (style.getAlignment() == align &&
				style.getVerticalAlignment() == valign &&
				style.getWrapText() == wordwrap &&
				style.getBorderLeft() == borderLeft &&
				style.getBorderRight() == borderRight &&
				style.getBorderTop() == borderTop &&
				style.getBorderBottom() == borderBottom &&
				style.getLeftBorderColor() == borderLeftColor &&
				style.getRightBorderColor() == borderRightColor &&
				style.getTopBorderColor() == borderTopColor &&
				style.getBottomBorderColor() == borderBottomColor &&
				style.getFillForegroundColor() == backColor &&
				style.getDataFormat() == format &&
				style.getFontIndex() == font.getIndex()) {
				return style;
			}
		}
		
		style = wb.createCellStyle();
		style.setAlignment(align);
		style.setVerticalAlignment(valign);
		style.setWrapText(wordwrap);
		style.setBorderLeft(borderLeft);
		style.setBorderRight(borderRight);
		style.setBorderTop(borderTop);
		style.setBorderBottom(borderBottom);
		style.setLeftBorderColor(borderLeftColor);
		style.setRightBorderColor(borderRightColor);
		style.setTopBorderColor(borderTopColor);
		style.setBottomBorderColor(borderBottomColor);
		// Automatic background leaves the fill pattern unset, so index 64 shows no solid colour.
		if (backColor != 64)
			style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor(backColor);
		style.setDataFormat(format);
        // Every new style shrinks text to fit; this is not compared at 753 because all styles made
        // here share it.
        style.setShrinkToFit(true);
        style.setFont(font);
        styles.add(style);
        return style;
	}
	
	/**
	 * 获取value
	 * 
	 * @param nc
	 * @return String
	 */
	public static String getValue(NormalCell nc) {
		if (nc==null) {
			return "";
		}
		Object obj = nc.getValue();
		if( obj == null ) return "";
		String text = "";
		// Byte arrays are decoded as GBK; a decoding failure leaves an empty string.
		if (obj instanceof byte[]) {
			try {
				text = new String( (byte[] )obj, "GBK");
			}catch(Exception e){
			}
		}else {
			text = obj.toString();
		}

		return text;
	}

	/**
	 * 将日期格式串中的 a、E 转换为Excel格式
	 * @param format
	 * @return String
	 */
	private  static String convertFormat(String format){
		String dbNum = "[DBNum1]";
		// Only an "a" or "E" after the first character triggers these rewrites. Runs are collapsed
		// before the single letter is replaced: "a" becomes "AM" and "E" becomes "aaaa".
		if (format.indexOf('a')>0) {
			while(format.indexOf("aa")>0){
				format = Sentence.replace(format,0,"aa", "a",0);
			}
			format = Sentence.replace(format,0,"a","AM",0);
		}
		if (format.indexOf('E')>0) {
			while(format.indexOf("EE")>0){
				format = Sentence.replace(format,0,"EE", "E",0);
			}
			format = Sentence.replace(format,0,"E","aaaa",0);
			 
		}
		return format;
	}
		
}
