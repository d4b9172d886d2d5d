/*
 * Holds a report definition: parallel lists of row and column settings, a row-major grid of cells,
 * and report-wide settings. The grid keeps its shape because it grows only through addRow and
 * addCol. Each of these fills the new line with fresh cells, sized by the other dimension.
 * Accessors take one-based indexes and subtract one, and there is no removal here. All other
 * fields are plain properties that stay null or zero until set, apart from dispRatio, which starts
 * at 100.
 */
package com.ixbeto.report4.model;

import com.ixbeto.report4.usermodel.BackGraphConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.ExportConfig;
import com.ixbeto.report4.usermodel.IColCell;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.PrintSetup;
import com.ixbeto.report4.usermodel.SubReportMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 报表定义：行、列、单元格，以及数据集、参数、宏、打印导出设置和自定义属性。
 * 行列号从1开始；新建的报表每个位置都有单元格，空白格可置为null
 */
public class ReportDefine implements IReport, Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<IRowCell> rows = new ArrayList<IRowCell>();
	private final ArrayList<IColCell> cols = new ArrayList<IColCell>();
	/**
	 * cells.get(r) is row r+1, and each inner list holds one entry per column. Only addRow and
	 * addCol change these sizes, and both keep every inner list as long as cols.
	 */
	private final ArrayList<ArrayList<INormalCell>> cells = new ArrayList<ArrayList<INormalCell>>();

	private byte unit;
	private int dispRatio = 100;
	private byte reportType;
	private String reportStyleName;
	private String notes;
	/**
	 * This is a raw Map with no element types; its contents are whatever the caller stores.
	 */
	private Map customProperties;
	private DataSetMetaData dataSetMetaData;
	private ParamMetaData paramMetaData;
	private MacroMetaData macroMetaData;
	private SubReportMetaData subReportMetaData;
	private PrintSetup printSetup;
	private ExportConfig exportConfig;
	private BackGraphConfig backGraphConfig;

	public ReportDefine() {
	}

	public ReportDefine(int rowCount, int colCount) {
		// Columns are added first, while cells is still empty, so addCol only grows cols. Each
		// addRow then builds a full row. For example, (2, 3) yields 3 column settings and 2 row
		// lists of 3 cells each, and no cell is created twice.
		for (int c = 0; c < colCount; c++) {
			addCol();
		}
		for (int r = 0; r < rowCount; r++) {
			addRow();
		}
	}

	/**
	 * 在最后加一行，该行每列有一个新单元格
	 */
	public void addRow() {
		rows.add(new RowCell());
		ArrayList<INormalCell> row = new ArrayList<INormalCell>();
		// The width comes from cols.size(). A row added before any column is an empty list, which
		// later addCol calls extend.
		for (int c = 0; c < cols.size(); c++) {
			row.add(new NormalCell());
		}
		cells.add(row);
	}

	/**
	 * 在最后加一列，每行在该列有一个新单元格
	 */
	public void addCol() {
		cols.add(new ColCell());
		// Every existing row gets one more cell at its end, so each row stays as long as cols.
		for (ArrayList<INormalCell> row : cells) {
			row.add(new NormalCell());
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public short getColCount() {
		// The count is narrowed to short; more than 32767 columns would wrap to a negative value.
		return (short) cols.size();
	}

	public INormalCell getCell(int row, short col) {
		// Indexes are one-based, so getCell(1, 1) reads cells[0][0]. An index of 0 or past the end
		// makes ArrayList throw IndexOutOfBoundsException. A slot cleared with setCell returns
		// null.
		return cells.get(row - 1).get(col - 1);
	}

	public void setCell(int row, short col, INormalCell cell) {
		// The cell is replaced in place and null is accepted; the grid size never changes here.
		cells.get(row - 1).set(col - 1, cell);
	}

	public IRowCell getRowCell(int row) {
		return rows.get(row - 1);
	}

	public IColCell getColCell(short col) {
		return cols.get(col - 1);
	}

	/** 度量单位 */
	public byte getUnit() {
		return unit;
	}

	public void setUnit(byte unit) {
		this.unit = unit;
	}

	/** 显示比例，百分数 */
	public int getDispRatio() {
		return dispRatio;
	}

	public void setDispRatio(int dispRatio) {
		this.dispRatio = dispRatio;
	}

	public byte getReportType() {
		return reportType;
	}

	public void setReportType(byte reportType) {
		this.reportType = reportType;
	}

	public String getReportStyleName() {
		return reportStyleName;
	}

	public void setReportStyleName(String reportStyleName) {
		this.reportStyleName = reportStyleName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/** 自定义属性，没有时为null */
	public Map getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(Map customProperties) {
		this.customProperties = customProperties;
	}

	public DataSetMetaData getDataSetMetaData() {
		return dataSetMetaData;
	}

	public void setDataSetMetaData(DataSetMetaData dataSetMetaData) {
		this.dataSetMetaData = dataSetMetaData;
	}

	public ParamMetaData getParamMetaData() {
		return paramMetaData;
	}

	public void setParamMetaData(ParamMetaData paramMetaData) {
		this.paramMetaData = paramMetaData;
	}

	public MacroMetaData getMacroMetaData() {
		return macroMetaData;
	}

	public void setMacroMetaData(MacroMetaData macroMetaData) {
		this.macroMetaData = macroMetaData;
	}

	public SubReportMetaData getSubReportMetaData() {
		return subReportMetaData;
	}

	public void setSubReportMetaData(SubReportMetaData subReportMetaData) {
		this.subReportMetaData = subReportMetaData;
	}

	public PrintSetup getPrintSetup() {
		return printSetup;
	}

	public void setPrintSetup(PrintSetup printSetup) {
		this.printSetup = printSetup;
	}

	public ExportConfig getExportConfig() {
		return exportConfig;
	}

	public void setExportConfig(ExportConfig exportConfig) {
		this.exportConfig = exportConfig;
	}

	public BackGraphConfig getBackGraphConfig() {
		return backGraphConfig;
	}

	public void setBackGraphConfig(BackGraphConfig backGraphConfig) {
		this.backGraphConfig = backGraphConfig;
	}
}
