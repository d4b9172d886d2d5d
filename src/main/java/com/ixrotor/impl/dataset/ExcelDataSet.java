/*
 * Builds a report-engine dataset from an imported Excel workbook. The file is read through the
 * reader from IOManagerUtils, parsed with POI, and the first sheet's first row becomes the column
 * names. Before any row is read, every column is typed by a scan down that column, and value
 * normalises each cell for both the scan and the data. When retrieve is false only the columns are
 * defined.
 */
package com.ixrotor.impl.dataset;

import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.Row;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;

import java.io.InputStream;
import java.sql.Types;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel数据集工厂：数据取自导入到设计器的Excel文件（xls或xlsx，在NGRPathUtils.getImportExcel()目录下），
 * 文件名为数据集的数据源名。第一个工作表的首行为列名，以后每行一条数据；
 * 列的数据类型按该列第一个非空值：数值、日期、布尔，其余为串
 */
public class ExcelDataSet implements IDataSetFactory {

	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		String file = dsc.getDataSourceName();
		// Null and empty names are rejected, as are names with a slash or backslash, because the
		// name is appended directly to the import directory path.
		if (file == null || file.length() == 0 || file.indexOf('/') >= 0 || file.indexOf('\\') >= 0) {
			throw new ReportError("数据集" + dsc.getName() + "的Excel文件名有误：" + file);
		}
		IDataReader reader = IOManagerUtils.getReader();
		// Try-with-resources closes the stream, and the reader is closed in finally.
		try (InputStream is = reader.getInputStream(NGRPathUtils.getImportExcel() + file)) {
			// A null stream is reported as a missing file.
			if (is == null) {
				throw new ReportError("数据集" + dsc.getName() + "的Excel文件不存在：" + file);
			}
			Workbook wb = WorkbookFactory.create(is);
			Sheet sheet = wb.getSheetAt(0);
			// The header is the sheet's first physical row, which need not be row 0.
			org.apache.poi.ss.usermodel.Row head = sheet.getRow(sheet.getFirstRowNum());
			DataSet ds = new DataSet(dsc.getName());
			// Without a header row the dataset is returned with no columns and no rows.
			if (head == null) {
				return ds;
			}
			// getLastCellNum is one past the last cell index, so it serves as the column count;
			// header cells that are missing give columns with an empty name.
			int cols = head.getLastCellNum();
			int first = sheet.getFirstRowNum() + 1, last = sheet.getLastRowNum();
			for (int c = 0; c < cols; c++) {
				ds.addCol(text(head.getCell(c)), type(sheet, c, first, last));
			}
			// The retrieve test in the loop condition skips every data row when only the structure
			// is wanted.
			for (int r = first; retrieve && r <= last; r++) {
				org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
				// Missing rows are skipped, not added as blank rows.
				if (row == null) {
					continue;
				}
				Row data = ds.addRow();
				for (int c = 0; c < cols; c++) {
					// Dataset columns are numbered from 1 and sheet cells from 0.
					data.setData(c + 1, value(row.getCell(c)));
				}
			}
			return ds;
		} catch (ReportError e) {
			// ReportError is rethrown unchanged so its message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new ReportError("数据集" + dsc.getName() + "读Excel文件出错：" + e.getMessage(), e);
		} finally {
			// Runs after try-with-resources has closed the stream.
			reader.close();
		}
	}

	/** 列的数据类型（java.sql.Types）：该列第一个非空值的类型 */
	private static int type(Sheet sheet, int c, int first, int last) {
		// Example: a column whose first data cell is blank and whose second is 12.5 is typed
		// DOUBLE; a column with no values falls back to VARCHAR.
		for (int r = first; r <= last; r++) {
			Object v = sheet.getRow(r) == null ? null : value(sheet.getRow(r).getCell(c));
			if (v instanceof Double) {
				return Types.DOUBLE;
			} else if (v instanceof java.util.Date) {
				return Types.TIMESTAMP;
			} else if (v instanceof Boolean) {
				return Types.BOOLEAN;
			} else if (v != null) {
				return Types.VARCHAR;
			}
		}
		return Types.VARCHAR;
	}

	/**
	 * Header text is the cell value's toString, so a numeric header 7 becomes "7.0" and a blank
	 * header becomes "".
	 */
	private static String text(Cell cell) {
		Object v = value(cell);
		return v == null ? "" : v.toString();
	}

	/** 格的值：公式取计算结果，空格为null */
	private static Object value(Cell cell) {
		if (cell == null) {
			return null;
		}
		// Formula cells use their cached result type, so no formula is evaluated here.
		int type = cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case Cell.CELL_TYPE_NUMERIC:
			// Numeric cells with a date format come back as Date, all others as a boxed Double.
			return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
		case Cell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue();
		case Cell.CELL_TYPE_STRING:
			String s = cell.getStringCellValue();
			// Empty strings count as blank, so they neither fix a column's type nor show as
			// values.
			return s.length() == 0 ? null : s;
		default:
			// Blank, error and other cell types give null.
			return null;
		}
	}
}
