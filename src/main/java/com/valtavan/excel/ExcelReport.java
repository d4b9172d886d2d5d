/*
 * Renders a CellSetEx into a one-sheet HSSF workbook and writes it to a stream. saveTo drives the
 * work. It calls initSheet, which sets protection and the default font, creates the sheet and
 * calls fillSheet. fillSheet sizes the columns, writes a header row for grouped tables, then one
 * Excel row per model row through fillCell. Fonts and styles are reused through fontList and
 * styleList. colorIndex rewrites palette slots and records the ones it has claimed in
 * usedColorIndexes.
 */
package com.valtavan.excel;

import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.GroupCell;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

/** 
 * Excel文件
 *
 */
public class ExcelReport {
	/**
	 * Factors applied to model row heights and column widths before they go to POI's setHeight and
	 * setColumnWidth; a column width of 100 becomes 4274.
	 */
	public static final float TRANS_CONSTANT_ROW = 19.62F;
	public static final float TRANS_CONSTANT_COL = 42.74F;	
	
	/**
	 * Palette indexes already handed out by colorIndex, stored as decimal strings, so a slot is
	 * not overwritten for a second colour.
	 */
	private HashSet usedColorIndexes;
	private ArrayList fontList;
	private ArrayList styleList;
	/**
	 * Names applied by position to the workbook's sheets in saveTo.
	 */
	private ArrayList sheetNames;//sheet数组
	private ArrayList colorList;		
	private HSSFPalette palette;
	private String password;
	
	private CellSetEx cellSet;//dm单元组表对象
	private HSSFWorkbook workbook;//POI对象

	private ArrayList spareList;
	
	public ExcelReport(CellSetEx cse){
		workbook = new HSSFWorkbook();
		palette = workbook.getCustomPalette();
		usedColorIndexes = new HashSet();
		fontList = new ArrayList();
		colorList = new ArrayList();
		sheetNames = new ArrayList();
		styleList = new ArrayList();
		spareList = new ArrayList();
		cellSet = null;
		cellSet = cse;		
	}

	/**
	 * 填充单元组表
	 * @param sheet
	 * @return 总行列数
	 */
	private int[] fillSheet(HSSFSheet sheet) {
		// A model with neither rows nor columns yields {0,0} and an empty sheet.
		if (cellSet.getRowCount() == 0 && cellSet.getColCount() == 0 )
			return new int[]{0,0};		
		
		for (short j = 1; j <= cellSet.getColCount(); j ++) {
			// Model columns are 1-based and Excel columns 0-based; model column 3 with width 50
			// sets Excel column 2 to 2137.
			sheet.setColumnWidth((short)(j - 1), (short)(cellSet.getColCell(j).getWidth() * TRANS_CONSTANT_COL));
		}
		
		// The first cube cell decides the layout: a GroupCell means a header row at Excel row 0,
		// so model row i lands on Excel row i; otherwise rows shift up to i - 1.
		boolean isGroup = false;
		//动态表
		if (cellSet.getCubeCell(1,1) instanceof GroupCell) {
			isGroup = true;
			HSSFRow row = sheet.createRow(0);
			// 19.62 * 20 = 392.4, truncated to 392.
			row.setHeight(new Float(19.62f * 20).shortValue());
			
			for (short j = 1; j <= cellSet.getColCount(); j ++) {
				short iCol = (short) (j - 1);
				HSSFCell cell = row.createCell(iCol);
				if(cellSet.getColCell(j) instanceof ColCellEx) cell.setCellValue(cellSet.getColCell(j).getColName());
				
				HSSFCellStyle style = workbook.createCellStyle();
				style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
				HSSFFont font = workbook.createFont();
				
				// The first header cell writes this grey into a free slot; for later cells
				// findColor returns that same slot.
				short color = colorIndex(new Color(220,220,220));
				style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				style.setFillForegroundColor(color);					
				font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				font.setCharSet((byte) -122);//GB2312字符集
				style.setFont(font);
				
				//设置边框
				style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
				style.setBorderRight(HSSFCellStyle.BORDER_THIN);
				style.setLeftBorderColor(colorIndex(new Color(200,200,200)));					
				style.setRightBorderColor(colorIndex(new Color(200,200,200)));
				
				cell.setCellStyle(style);
			}
		}
		
		for (int i = 1; i <= cellSet.getRowCount(); i++) {
			int iRow = i;
			if(!isGroup) iRow --;
			HSSFRow row = sheet.createRow(iRow);
			
            
			//行高换算为Excel行高单位
			float h = cellSet.getRowCell(i).getHeight() * TRANS_CONSTANT_ROW;
			row.setHeight(new Float(h).shortValue());

			for (short j = 1; j <= cellSet.getColCount(); j ++) {
				short iCol = (short) (j - 1);
				CubeCell cc = cellSet.getCubeCell(i, j);
				
				HSSFCell cell = row.createCell(iCol);
				if (cc.isMerged()) {
					Area ma = cc.getMergedArea();
					if (i == ma.getBeginRow() && j == ma.getBeginCol()) {
						// The region is added only at the merge's top-left cell, so each merge is
						// registered once. Its end row is shifted like iRow and its end column
						// made 0-based. In a plain table, model rows 2–3 and columns 1–2 become
						// rows 1–2 and columns 0–1.
						Region region = new Region(iRow, iCol, isGroup ? ma.getEndRow(): (ma.getEndRow() - 1), (short) (ma.getEndCol() - 1));
						sheet.addMergedRegion(region);
					}
				}
				// Every cell is filled and styled, including cells covered by a merge.
				fillCell(cc, cell);
			}
		}
		// The counts are the model's, without the header row of a grouped table.
		return new int[]{cellSet.getRowCount(),cellSet.getColCount()};
	}	
	
	/**
	 * 初始化excel 表
	 * @throws Exception
	 */
	private void initSheet(HSSFPalette palette) throws Exception {
		// Blank or whitespace-only passwords leave the workbook unprotected.
		if (password != null && password.trim().length() > 0) {
			workbook.writeProtectWorkbook(password.trim(), "");
		}
		
		// Font 0 is the workbook default, so this sets the look of any cell whose style keeps the
		// default font.
		workbook.getFontAt((short) 0).setFontName("宋体");
		workbook.getFontAt((short) 0).setFontHeightInPoints((short) 12);
		
		HSSFSheet sheet = workbook.createSheet("Sheet1");
		int[] rowCol = fillSheet(sheet);
		// Passes the last zero-based column and row of the filled area.
		workbook.setPrintArea(0, 0, Math.max(rowCol[1] - 1, 0), 0, sheet.getLastRowNum());
	}	
	
	/**
	 * 得到颜色对应的excel索引
	 * @param c
	 * @return short
	 */
	private short colorIndex(Color c){
		// byteValue wraps components above 127, so 200 becomes -56; this is the signed form POI's
		// byte-based colour calls take.
		byte r = (new Integer(c.getRed())).byteValue();
		byte g = (new Integer(c.getGreen())).byteValue();
		byte b = (new Integer(c.getBlue())).byteValue();
		HSSFColor hc = palette.findColor(r, g, b);
		if (hc != null) {
			usedColorIndexes.add(hc.getIndex() + "");
			return hc.getIndex();
		}
		else {
			// With no exact match, the first coloured slot below 70 that is not yet claimed is
			// overwritten. If every such slot is claimed, 10 is returned and the palette is left
			// unchanged.
			for (short i = 0; i < 70; i++) {
				if (palette.getColor(i) == null)
					continue;//此索引无颜色
				
				if (usedColorIndexes.contains(i + "")) {//此索引颜色已用过
					continue;
				}
				else {
				    palette.setColorAtIndex(i, r, g, b);
					usedColorIndexes.add(i + "");
					return i;
				}
			}
			return 10;
		}
	}
	
	/**
	 * 创建字体
	 * @param cc
	 * @return HSSFFont
	 */
	private HSSFFont createFont(CubeCell cc) {
		String fn = cc.getFontName();
		// Pixels to points by integer division: size 16 gives 12, size 15 gives 11.
		short fs = (short)(cc.getFontSize() * 3 / 4);//字号大小,1像素=3/4磅
		short color = colorIndex(cc.getForeColor());
		short bw = (cc.isBold() ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
		byte ul = (cc.isUnderline() ? HSSFFont.U_SINGLE : HSSFFont.U_NONE);
		boolean italic = cc.isItalic();		
		
		for (int i = 0; i < fontList.size(); i++) {			
			HSSFFont f = (HSSFFont) fontList.get(i);
			// A cached font is reused only when all six attributes match; otherwise a new font is
			// created and appended to fontList.
			if ((fn == null ? f.getFontName() == null : fn.equals(f.getFontName()))
				&& f.getFontHeightInPoints() == fs
				&& f.getColor() == color
				&& f.getBoldweight() == bw
				&& f.getUnderline() == ul
				&& f.getItalic() == italic) {
				return f;
			}
		}
		HSSFFont font = workbook.createFont();
		font.setFontName(cc.getFontName());
		font.setFontHeightInPoints((short)(cc.getFontSize() * 3 / 4));//1像素=3/4磅
		// Calling colorIndex again resolves to the slot from the first call, because findColor now
		// finds that colour.
		font.setColor(colorIndex(cc.getForeColor()));				
		font.setBoldweight(cc.isBold() ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
		font.setItalic(cc.isItalic());
		font.setUnderline(cc.isUnderline() ? HSSFFont.U_SINGLE : HSSFFont.U_NONE);
		font.setCharSet((byte) -122);//GB2312字符集
		fontList.add(font);
		return font;
	}
	
	/**
	 * Reads a serialized GroupModelConfig, wraps it in a GroupModel whose dataChanged does
	 * nothing, and exports its display cell set to a file; any exception is printed.
	 */
	public static void main(String[] args) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File("c:\\111.par")));
			GroupModelConfig pmc = (GroupModelConfig) ois.readObject();
			ois.close();
			
			GroupModel gm = new GroupModel(){
				public void dataChanged(){
					
				}
			};
			gm.setGroupModelConfig(pmc);
			
			ExcelReport er = new ExcelReport(gm.getDisplayCellSet());
			er.saveTo(new FileOutputStream(new File("c:\\dm.xls")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 输出到流
	 * @param os
	 */
	public void saveTo(OutputStream os){
		HSSFPalette hssfP = workbook.getCustomPalette();
		
		try {
			// The sheet is created here, so this must run before sheet names are set. A failure is
			// printed and rethrown, so no workbook is written.
			initSheet(hssfP);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
		
		//设置sheet名
		if (sheetNames != null && sheetNames.size() > 0) {
			// Name i goes to sheet i.
			int iCount = sheetNames.size();
			for (int i = 0; i < iCount; i ++) {
				String sheetName = (String) sheetNames.get(i);
				// Names longer than 32 characters keep only their last 32, so a 40-character name
				// loses its first 8.
				if (sheetName != null && sheetName.length() > 32) {
					Logger.warn("Excel Sheet Name's length is out of range(32)!");
					sheetName = sheetName.substring(sheetName.length() - 32);
				}
				workbook.setSheetName(i, sheetName);
			}
		}
		
		try {
			// Write errors are printed and rethrown. The stream is left open for the caller.
			workbook.write(os);
		} catch (Exception e) {
			e.printStackTrace();		
			throw new RuntimeException(e);
		}
	}		
	
	/**
	 * 填充单元
	 * @param cc
	 * @param hc
	 */
	private void fillCell(CubeCell cc, HSSFCell hc) {
		hc.setCellValue( cc.getDispText() );

		// A style is shared by cells with the same alignment and font.
		short align = HSSFCellStyle.ALIGN_LEFT;
		// HAlign 1 is centre and 2 is right; any other value stays left.
		if (cc.getHAlign() == 1) {
			align = HSSFCellStyle.ALIGN_CENTER;
		} else if (cc.getHAlign() == 2) {
			align = HSSFCellStyle.ALIGN_RIGHT;
		}
		HSSFFont font = createFont(cc);
		// Only styles created here are in styleList, so header styles from fillSheet are never
		// shared with data cells.
		for (int i = 0; i < styleList.size(); i++) {
			HSSFCellStyle s = (HSSFCellStyle) styleList.get(i);
			if (s.getAlignment() == align && s.getFontIndex() == font.getIndex()) {
				hc.setCellStyle(s);
				return;
			}
		}
		HSSFCellStyle style = workbook.createCellStyle();
		style.setAlignment(align);
		
		//设置边框
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);			
		
		style.setFont(font);
		styleList.add(style);
		hc.setCellStyle(style);
	}
}
