/*
 * Splits a DataList into printable pages in two directions. Rows are paged by a PaperPager built
 * from a ListModel against the imageable height, and columns are cut into strips whose widths fit
 * the imageable width. Page numbers count from 0 and run across every strip of one row page before
 * moving down, so a page number divides into a row page and a strip. createPages must run before
 * any page lookup, and getPageCount runs it lazily. getPage remembers the last page asked for, and
 * the getCurrent methods read that index.
 */
package com.valtavan.ide.dwx.print;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.Pager;
import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.PaperPager;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.Context;

import java.awt.print.PageFormat;

public class PageBuilder extends Pager {
	private DataList dataList;
	private PrintSetup printSetup;
	private PageFormat pageFormat;
	//按行分页
	private PaperPager paperPager;
	//每页存放的列，页数为paperPager.getPageCount() * cols数
	private IntArrayList colStarts;
	private int currentPageIndex;

	private Context context;
	
	/**
	 * A null setup becomes a default PrintSetup, and a null format is then taken from whichever
	 * setup is in use.
	 */
	public PageBuilder(DataList dl, PrintSetup setup, PageFormat pf, Context ctx){
		this.dataList = dl;
		this.printSetup = setup;
		this.pageFormat = pf;
		this.context = ctx;
		
		if(this.printSetup == null){
			this.printSetup = new PrintSetup();
		}
		if(pf == null){
			this.pageFormat = printSetup.getPageFormat();
		}
	}
	
	public void createPages() throws Exception{
		double pageW = pageFormat.getImageableWidth();
		double pageH = pageFormat.getImageableHeight();
		
		ListModel lm = new ListModel(dataList, context, false);
		paperPager = lm.getPaperPager((float)pageH);
		paperPager.createPages();
		
		// 按PageFormat计算分页线
		double curr = 0;
		colStarts = new IntArrayList();
		// The first strip always starts at column 1, and each later entry is the first column of a
		// new strip.
		colStarts.addInt(1);
		
		for (int i = 1; i <= dataList.getColCount(); i++) {
			ColCell cc = (ColCell) dataList.getColCell(i);
			if (cc.isVisible()) {
				// The curr > 0 test keeps a column wider than the page from opening an empty
				// strip, so such a column fills a strip on its own. Hidden columns add no width
				// but still fall inside a strip's range. With width 500 and columns of 200, 200
				// and 200, the starts become 1 and 3, and curr ends at 200.
				if (curr > 0 && curr + cc.getWidth() > pageW) {
					colStarts.addInt(i);
					curr = cc.getWidth();
				} else {
					curr += cc.getWidth();
				}
			}
		}
		
	}

	private int getColIndex(int pageNo) {
		int xCount = colStarts.size();
		return pageNo % xCount ;
	}

	public Context getContext(){
		return context;
	}
	
	public int[] getCurrentPageCols(){
		int xCount = colStarts.size();
		int index = currentPageIndex % xCount;
		int startCol = colStarts.getInt(index);
		// The last strip runs to the final column, and every other strip ends one column before
		// the next start; starts 1 and 4 with 6 columns give 1 to 3 and 4 to 6.
		int endCol = (index == xCount -1 ? dataList.getColCount() : colStarts.getInt(index+1) - 1);
		int count = endCol - startCol + 1;
		int [] cols=new int[count];
		for(int i = 0; i<count; i++){
			cols[i] = startCol+i;
		}
		return cols;
	}
	
	public int getCurrentPageNo(){
		return currentPageIndex + 1;
	}
	
	public int [] getCurrentPageRows(){
		Page page = getPage(currentPageIndex);
		int count = page.getRowCount();
		int [] rows=new int[count];
		for(int r = 1; r<=count; r++){
			rows[r - 1] = page.getSourceRow(r);
		}
		return rows;
	}
	
	public int getCurrentXPageNo(){
		return currentPageIndex % getXPageCount() + 1;
	}
	
	public int getCurrentYPageNo(){
		return currentPageIndex / getXPageCount() + 1;
	}
	
	/**
	 * Builds a separate list for one page from the row page's rows crossed with the strip's
	 * columns, with row, column and cell objects copied through deepClone; calling it also moves
	 * the current page index.
	 */
	public DataList getDataList(int pageNo){
		Page page = getPage(pageNo);

        // 算出page所对应的列区间
		int colNo = getColIndex(pageNo);
		int startCol = colStarts.getInt(colNo);
		int endCol = (colNo == colStarts.size() - 1 ? dataList.getColCount() : colStarts.getInt(colNo + 1) - 1);
		int colCount = endCol - startCol + 1;
		int rowCount = page.getRowCount();
		
		DataList result=new DataList(rowCount, colCount);
		// The shown values are those of the page's records; the list's own cells hold none.
		DataListParser parser = new DataListParser(page);

		// 行
		for(int r = 1;r<=rowCount;r++){
			result.setRowCell(r, (RowCell)page.getRowCell(r).deepClone());
			int srcRow = page.getSourceRow(r);
			// 单元格
			for(int c=0;c<colCount;c++){
				BaseCell bc = (BaseCell)page.getCell(r, c + startCol).deepClone();
				NormalCell nc = new NormalCell(result, r, c+1);
				nc.set(bc);
				// set() also copies the page as the cell's owner; the cell belongs to the strip.
				nc.setCellSet(result);
				// With export mode 1, the cloned value is replaced by the parser's display value
				// for the page cell.
				byte exportMode = ((NormalCell)dataList.getCell(srcRow, c+startCol)).getExportMode();
				switch(exportMode){
				case 1:
					nc.setValue(parser.getDispValue(r, c+startCol));
					break;
				}
				result.setCell(r, c+1, nc);
			}
		}

		// 列
		for(int c = 0;c<colCount;c++){//列号
			result.setColCell(c+1, (ColCell)page.getColCell(c+startCol).deepClone());
		}
		
		return result;
	}
	
	public DataList getDataList(){
		return dataList;
	}
	
	public Page getPage(int pageNo){
		currentPageIndex = pageNo;
		
		int rowNo = getRowIndex(pageNo);
		return paperPager.getPage(rowNo);
	}
	
	/**
	 * Any failure while paging is printed and reported as zero pages.
	 */
	public int getPageCount(){
		try{
			if(paperPager == null){
				createPages();
			}
			return paperPager.getPageCount() * colStarts.size();
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public PrintSetup getPrintSetup() {
		return printSetup;
	}
	
	/**
	 * With 2 strips, page 5 is row page 2 (5 / 2) and strip 1 (5 % 2).
	 */
	private int getRowIndex(int pageNo) {
		// 0 1 2 3
		// 0 1 2 3
		// 0 1 2 3
		// 0 1 2 3
		// Page numbers count from 0, as in getColIndex.
		return pageNo / colStarts.size();
	}

	/**
	 * Both counts are valid only after createPages has run.
	 */
	public int getXPageCount(){
		return colStarts.size();
	}
	
	public int getYPageCount(){
		return paperPager.getPageCount();
	}
}
