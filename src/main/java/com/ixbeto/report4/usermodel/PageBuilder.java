/*
 * Splits a computed report into printed pages. The constructor does the splitting once, recording
 * each page as a first and last row pair based on the printable height and each row's break flag.
 * getPage later builds a fresh ReportDefine for one page by copying those rows, every column, and
 * deep copies of the cells.
 */
package com.ixbeto.report4.usermodel;

import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.model.NormalCell;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.util.ReportParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 把计算后的报表按纸张分页：各行依次排入页中，放不下时另起一页，设了分页的行之后也另起一页。
 * 每页是一个报表，含该页的行和全部列；跨页的合并区域在每页中只含本页的部分
 */
public class PageBuilder {
	private final IReport report;
	private final PagerInfo pagerInfo;
	/**
	 * Each entry is {firstRow, lastRow}, 1-based and inclusive, in page order.
	 */
	private final ArrayList<int[]> pages = new ArrayList<int[]>();

	public PageBuilder(IReport report) {
		this.report = report;
		this.pagerInfo = new PagerInfo(report.getPrintSetup());
		ReportParser parser = new ReportParser(report);
		double pageHeight = pagerInfo.getPageFormat().getImageableHeight();
		int begin = 1, used = 0;
		for (int r = 1; r <= report.getRowCount(); r++) {
			int h = parser.isRowVisible(r) ? parser.getRowHeight(r) : 0;
			// The r > begin test puts a row taller than the page on a page of its own instead of
			// closing an empty page. With height 100 and rows of 40, rows 1 and 2 use 80 and row 3
			// would reach 120, so page {1,2} closes and row 3 starts the next.
			if (r > begin && used + h > pageHeight) {
				pages.add(new int[] { begin, r - 1 });
				begin = r;
				used = 0;
			}
			used += h;
			// A break on the last row is ignored so no empty trailing page is made.
			if (report.getRowCell(r).isBreakPage() && r < report.getRowCount()) {
				pages.add(new int[] { begin, r });
				begin = r + 1;
				used = 0;
			}
		}
		// Adds the rows left after the loop. With no rows at all it still adds {1,0}, so there is
		// always at least one page.
		if (begin <= report.getRowCount() || pages.isEmpty()) {
			pages.add(new int[] { begin, report.getRowCount() });
		}
	}

	/** 分页所用的纸张信息 */
	public PagerInfo getPagerInfo() {
		return pagerInfo;
	}

	public int getPageCount() {
		return pages.size();
	}

	/**
	 * 取第page页（从1开始）
	 */
	public IReport getPage(int page) {
		// A page outside 1..getPageCount makes the list lookup throw IndexOutOfBoundsException.
		int[] rows = pages.get(page - 1);
		ReportDefine pg = new ReportDefine();
		for (int r = rows[0]; r <= rows[1]; r++) {
			pg.addRow();
			IRowCell src = report.getRowCell(r), dst = pg.getRowCell(r - rows[0] + 1);
			dst.setRowType(src.getRowType());
			dst.setRowVisible(src.isRowVisible());
			dst.setRowHeight(src.getRowHeight());
		}
		for (short c = 1; c <= report.getColCount(); c++) {
			pg.addCol();
			IColCell src = report.getColCell(c), dst = pg.getColCell(c);
			dst.setColType(src.getColType());
			dst.setColVisible(src.isColVisible());
			dst.setColWidth(src.getColWidth());
		}
		pg.setUnit(report.getUnit());
		pg.setPrintSetup(report.getPrintSetup());
		pg.setExportConfig(report.getExportConfig());
		for (int r = rows[0]; r <= rows[1]; r++) {
			for (short c = 1; c <= report.getColCount(); c++) {
				INormalCell cell = copy(report.getCell(r, c));
				Area a = cell.getMergedArea();
				if (a != null) {
					// Rows are clamped to the page and renumbered from 1, while columns are kept.
					// On page {11,20}, an area over rows 8 to 12 becomes rows 1 to 2. A
					// single-column area over rows 20 to 25 shrinks to one cell, so its area
					// becomes null.
					Area clipped = new Area(Math.max(a.getBeginRow(), rows[0]) - rows[0] + 1, a.getBeginCol(),
							Math.min(a.getEndRow(), rows[1]) - rows[0] + 1, (short) a.getEndCol());
					cell.setMergedArea(clipped.getBeginRow() == clipped.getEndRow() && clipped.getBeginCol() == clipped.getEndCol() ? null : clipped);
				}
				pg.setCell(r - rows[0] + 1, c, cell);
			}
		}
		// Must run after every cell is placed, because it reads the cell at each area's start.
		shareAreas(pg);
		return pg;
	}

	/**
	 * 同一合并区域中的格共用一个区域对象
	 */
	private static void shareAreas(ReportDefine pg) {
		for (int r = 1; r <= pg.getRowCount(); r++) {
			for (short c = 1; c <= pg.getColCount(); c++) {
				Area a = pg.getCell(r, c).getMergedArea();
				if (a == null || (a.getBeginRow() == r && a.getBeginCol() == c)) {
					continue;
				}
				// The start cell was clipped the same way, so its Area has equal bounds;
				// afterwards all cells of an area refer to that one object.
				Area first = pg.getCell(a.getBeginRow(), a.getBeginCol()).getMergedArea();
				pg.getCell(r, c).setMergedArea(first);
			}
		}
	}

	private static INormalCell copy(INormalCell cell) {
		// A missing cell becomes an empty NormalCell, keeping every page cell non-null as
		// shareAreas requires.
		if (cell == null) {
			return new NormalCell();
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(cell);
			oos.close();
			return (INormalCell) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			// Any serialization failure surfaces as a ReportError that keeps the cause.
			throw new ReportError(e.getMessage(), e);
		}
	}
}
