/*
 * Adapts ExcelImporter to .xlsx workbooks by opening an XSSFWorkbook and overriding the colour and
 * rich-text font lookups with XSSF types; the casts rely on the workbook passed to the parent
 * being the XSSF one built here.
 */
package com.ixbeto.report4.view.excel2007;

import com.ixbeto.report4.ide.ExcelImporter;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 2007文件（.xlsx）导入为报表定义，转换规则同ExcelImporter；颜色直接取RGB，富文本各段带自己的字体
 */
public class Excel2007Importer extends ExcelImporter {

	/**
	 * @param is .xlsx文件的输入流，由调用者关闭
	 */
	public Excel2007Importer(InputStream is) throws IOException {
		super(new XSSFWorkbook(is));
	}

	protected int getColor(Font font, int def) {
		return rgb(((XSSFFont) font).getXSSFColor(), def);
	}

	protected int getColor(CellStyle style, int which, int def) {
		XSSFCellStyle s = (XSSFCellStyle) style;
		// which indexes this array: 0 fill foreground, 1 top, 2 left, 3 bottom, 4 right border;
		// any other value throws ArrayIndexOutOfBoundsException.
		XSSFColor[] colors = { s.getFillForegroundXSSFColor(), s.getTopBorderXSSFColor(), s.getLeftBorderXSSFColor(),
				s.getBottomBorderXSSFColor(), s.getRightBorderXSSFColor() };
		return rgb(colors[which], def);
	}

	/** 没有自己字体属性的段为null，取单元格的字体 */
	protected Font getFont(RichTextString rts, int run) {
		XSSFRichTextString xrts = (XSSFRichTextString) rts;
		// Checks whether the run has its own properties element, and only then asks for its font.
		return xrts.getCTRst().getRArray(run).isSetRPr() ? xrts.getFontOfFormattingRun(run) : null;
	}

	private static int rgb(XSSFColor c, int def) {
		byte[] rgb = c == null ? null : c.getRgb();
		// A null colour or a colour without RGB bytes falls back to def; otherwise the first three
		// bytes go to the inherited rgb.
		return rgb == null ? def : rgb(rgb[0], rgb[1], rgb[2]);
	}
}
