/*
 * Read access to a report grid: row and column counts, cell, row and column lookup, plus unit,
 * print, export and data-set settings.
 */
package com.ixbeto.report4.usermodel;

/**
 * 报表：报表定义或计算后的报表。行列号从1开始
 */
public interface IReport {
	public int getRowCount();

	/**
	 * Columns are addressed by short, so a column number cannot exceed 32767.
	 */
	public short getColCount();

	public INormalCell getCell(int row, short col);

	public IRowCell getRowCell(int row);

	public IColCell getColCell(short col);

	/** 度量单位 */
	public byte getUnit();

	public PrintSetup getPrintSetup();

	public ExportConfig getExportConfig();

	public DataSetMetaData getDataSetMetaData();
}
