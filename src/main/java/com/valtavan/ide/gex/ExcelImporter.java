/*
 * Reads an .xls workbook from a file, a stream or a byte array, and keeps its non-empty sheets,
 * their names and its fonts. It converts sheets to calc cell sets through ExcelSheet. saveTo
 * writes each kept sheet to a .raq file in a directory, asking before overwriting. getCalcCellSet
 * converts one sheet in memory, and hasFormula scans the sheets for formula cells. The
 * formulaAsExp flag applies to every ExcelSheet created after it is set.
 */
package com.valtavan.ide.gex;

import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Sentence;
import com.valtavan.ide.gex.resources.IdeGexMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelImporter
{
	// Excel文件工作簿
	private HSSFWorkbook workbook;

	// 各报表
	private HSSFSheet[] sheets;

	// 各报表的名字
	private String[] sheetNames;

	// 保存各个文件名
	private List savedFiles;

	// 文件中各字体
	private HSSFFont[] fonts;

	// Excel文件名
	private String fileName = "";
	
	private boolean formulaAsExp = false;

	private MessageManager messages = IdeGexMessage.get();

	/**
	 * Keeps only sheets whose getLastRowNum() is not negative, with their names in the same order.
	 * It throws the emptyfile message, naming fileName, when none remain; fileName is "" for the
	 * stream and byte constructors.
	 */
	private void load(InputStream in) throws Exception
	{
		this.workbook = new HSSFWorkbook(in);
		ArrayList pool = new ArrayList();
		ArrayList names = new ArrayList();
		// 将所有有效报表置入数组中
		for (int i = 0; i < this.workbook.getNumberOfSheets(); i++)
		{
			HSSFSheet sheet = this.workbook.getSheetAt(i);
			if (sheet.getLastRowNum() >= 0)
			{
				pool.add(sheet);
				names.add(this.workbook.getSheetName(i));
			}
		}

		if (pool.size() == 0)
		{
			throw new Exception(this.messages.getMessage(
					"excelimporter.emptyfile", this.fileName));
		}
		this.sheets = new HSSFSheet[pool.size()];
		this.sheetNames = new String[pool.size()];
		// savedFiles starts empty and is never reset, so it collects names across every saveTo
		// call.
		this.savedFiles = new ArrayList(pool.size());

		for (int i = 0; i < this.sheets.length; i++)
		{
			this.sheets[i] = ((HSSFSheet) pool.get(i));
			this.sheetNames[i] = ((String) names.get(i));
		}

		// 记录文件中各字体
		int len = this.workbook.getNumberOfFonts();
		// With more than 4 fonts the array gets one extra slot, so indexes 0 through the font
		// count are fetched. Example: 6 fonts give indexes 0 to 6.
		if (len > 4)
			len++;
		this.fonts = new HSSFFont[len];
		for (int i = 0; i < this.fonts.length; i++)
			this.fonts[i] = this.workbook.getFontAt((short) i);
	}

	/**
	 * 保存某张报表
	 *
	 * @param sheet
	 *            报表
	 * @param name
	 *            文件名
	 * @return String 返回文件名，转换失败时返回null
	 * @throws Exception
	 */
	private String saveSheet(HSSFSheet sheet, String name) throws Exception
	{
		File f = new File(name);

		// name must contain "." or substring throws. Any answer but Yes (0) tries name_1.raq up to
		// name_99.raq. If all exist, the original name is kept and overwritten.
		if ((f.exists())
				&& (JOptionPane.showConfirmDialog(null, this.messages
						.getMessage("excelimporter.existfile", name)) != 0))
		{
			for (int i = 1; i < 100; i++)
			{
				String pre = name.substring(0, name.lastIndexOf("."));
				String nn = new StringBuffer(String.valueOf(pre)).append("_")
				.append(i).append(".raq").toString();

				if (!new File(nn).exists())
				{
					name = nn;
					break;
				}
			}
		}
		// A null cell set from the conversion means nothing is written and null is returned.
		ExcelSheet rs = new ExcelSheet(this.workbook, sheet, this.fonts);
		rs.setFormulaAsExp(formulaAsExp);
		CalcCellSet set = rs.toCalcCellSet();
		if (set == null)
			return null;
		rs.save(name);
		return name;
	}

	/**
	 * The caller's stream is read fully by HSSFWorkbook and is not closed here.
	 */
	public ExcelImporter(InputStream in) throws Exception
	{
		load(in);
	}

	public ExcelImporter(String file) throws Exception
	{
		this.fileName = file;
		FileInputStream fis = new FileInputStream(file);
		load(fis);
		fis.close();
	}

	public ExcelImporter(byte[] buffer) throws Exception
	{
		InputStream is = new ByteArrayInputStream(buffer);
		load(is);
		is.close();
	}

	/**
	 * 保存Excel数据
	 *
	 * @param dir
	 *            存储路径
	 * @throws Exception
	 */
	public String[] saveTo(String dir) throws Exception
	{
		// Normalizes dir with Sentence.replace of backslash by slash and ensures a trailing slash.
		dir = Sentence.replace(dir, "\\", "/", 1);

		if (!dir.endsWith("/"))
		{
			dir = new StringBuffer(String.valueOf(dir)).append("/").toString();
		}
		// Reduces fileName to its base name without directory or extension. Example:
		// "C:\data\sales.xls" becomes "sales", giving "sales.raq" for one sheet or
		// "sales_Summary.raq" for a sheet named Summary.
		String fName = this.fileName;
		int index = fName.lastIndexOf(".");
		if (index >= 0)
			fName = fName.substring(0, index);
		fName = Sentence.replace(fName, "\\", "/", 1);

		index = fName.lastIndexOf("/");
		if (index >= 0)
			fName = fName.substring(index + 1);

		// A single sheet skips the directory check, and a null result from saveSheet is returned
		// inside the array.
		if (this.sheets.length == 1)
		{
			String name = new StringBuffer(String.valueOf(dir)).append(fName)
			.append(".raq").toString();
			return new String[] { saveSheet(this.sheets[0], name) };
		}
		for (int i = 0; i < this.sheets.length; i++)
		{
			String target = new StringBuffer(String.valueOf(dir))
			.append(fName).append("_").append(this.sheetNames[i])
			.append(".raq").toString();
			// A target is skipped when its canonical parent is not dir, for example when the sheet
			// name contains path separators. Sheets whose conversion returns null are left out of
			// the result.
			if (!isDirectChild(dir, target))
				continue;
			String name = saveSheet(this.sheets[i], target);
			if (name != null)
				this.savedFiles.add(name);
		}
		// Because savedFiles is shared, a second call also returns the names saved by earlier
		// calls.
		String[] result = new String[this.savedFiles.size()];
		for (int i = 0; i < this.savedFiles.size(); i++)
			result[i] = ((String) this.savedFiles.get(i));
		return result;
	}
	
	public void setFormulaAsExp(boolean formulaAsExp)
	{
		this.formulaAsExp =formulaAsExp;
	}

	/**
	 * Compares canonical paths. Example: dir "/out/" and name "/out/a_b/c.raq" give parent
	 * /out/a_b, which is not /out, so the result is false.
	 */
	private static boolean isDirectChild(String dir, String name) throws IOException
	{
		File base = new File(dir).getCanonicalFile();
		File parent = new File(name).getCanonicalFile().getParentFile();
		return parent != null && parent.equals(base);
	}
	
	/**
	 * Scans rows 0 to lastRowNum and columns 0 to ExcelSheet.getColCount-1, and stops at the first
	 * cell of type 2 (HSSFCell.CELL_TYPE_FORMULA). Sheets with one row and zero columns are
	 * skipped.
	 */
	public boolean hasFormula()
	{
		for (int i=0;i<this.sheets.length;i++)
		{
			HSSFSheet sheet = sheets[i];
			int rows = sheet.getLastRowNum()+1;
			int cols = ExcelSheet.getColCount(sheet);
			if (rows==1&&cols==0)
				continue;				
			for (int r=0;r<rows;r++)
			{
				HSSFRow row = sheet.getRow(r);				
				if (row==null) continue;
				for (short c=0;c<cols;c++)
				{
					HSSFCell cell = row.getCell(c);
					if (cell==null) continue;
					int ct = cell.getCellType();
					if (ct == 2) return true;					
				}
			}
		}
		return false;
	}
	
	/**
	 * i indexes the kept sheets, not workbook positions. Each call converts the sheet again with
	 * the current formulaAsExp.
	 */
	public CalcCellSet getCalcCellSet(int i)
	{
		ExcelSheet eSheet = new ExcelSheet(this.workbook, sheets[i],
				this.fonts);
			eSheet.setFormulaAsExp(formulaAsExp);
		return eSheet.toCalcCellSet();
	}

	public int getSheetCount()
	{
		return this.sheets.length;
	}

	/**
	 * Returns the internal array itself, so changes made by callers affect this importer.
	 */
	public String[] getSheetNames()
	{
		return this.sheetNames;
	}

}
