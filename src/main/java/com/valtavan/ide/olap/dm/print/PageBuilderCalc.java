package com.valtavan.ide.olap.dm.print;

import com.valtavan.cellset.Pager;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.print.PageData;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.olap.dm.control.CellSetParser;
import com.valtavan.olap.model.CellSetEx;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page builder used by page setup or print preview dialog. This page builder
 * usually used for calcCellSet object.
 */
public class PageBuilderCalc extends Pager {

    private ArrayList pages;

    /**
     * store page's start column number
     */
    private IntArrayList colPageStarts;

    /**
     * store page's start row number
     */
    private IntArrayList rowPageStarts;

    /**
     * the celset need to print
     */
    private CellSetEx cellSet ;
    
    private int currentPageIndex;

    private PageFormat pageFormat;

    private PrintSetupCalc printSetup;

    /**
     * constructor.
     * 
     * @param cse
     *            originnal celltset
     * @param format
     *            print setup object
     * @param pf
     *            current page format
     */
    public PageBuilderCalc(CellSetEx cse, PrintSetupCalc format, PageFormat pf) {
        this.cellSet = cse;
        this.printSetup = format;
        this.pageFormat = pf;
        if (printSetup == null)
            printSetup = new PrintSetupCalc();
        // printSetup is defaulted first because a missing page format is taken from it.
        if (pf == null) {
            pageFormat = printSetup.getPageFormat();
        }
    }

    
    /**
     * create paper page.
     * @throws Exception
     */
    public void createPages() throws Exception {
        double pageW = pageFormat.getImageableWidth();
        double pageH = pageFormat.getImageableHeight();
        double curr = 0;

        int level, c, r;
        colPageStarts = new IntArrayList();
        colPageStarts.addInt(1);
        /* 判断列大小 根据当前列宽是否大于页宽 */
        for (int i = 1; i <= cellSet.getColCount(); i++) {
            if (curr + cellSet.getColCell(i).getWidth() > pageW) {
                colPageStarts.addInt(i);
                // When a page breaks, the new page starts with this column, and the head columns
                // repeated for it also count against its width. The page therefore holds fewer
                // data columns.
                curr = cellSet.getColCell(i).getWidth();
                level = cellSet.getColCell(i).getLevel();
                if (level > 0) {
                    IntArrayList cols = findColHeadCols(i);
                    if (cols != null) {
                        for (int j = 0; j < cols.size(); j++) {
                            c = cols.getInt(j);
                            curr += cellSet.getColCell(c).getWidth();
                        }
                    }
                }

            } else {
                curr += cellSet.getColCell(i).getWidth();
            }
        }
        // Sentinel one past the last column, so that each page ends one before the next start.
        // With 5 columns and a break at 3, the starts are 1, 3, 6, giving pages of columns 1-2 and
        // 3-5.
        colPageStarts.addInt(cellSet.getColCount() + 1);


        /* 判断行大小 根据当前列高是否大于页高 */
        curr = 0;
        rowPageStarts = new IntArrayList();
        rowPageStarts.addInt(1);
        for (int i = 1; i <= cellSet.getRowCount(); i++) {
            if (curr + cellSet.getRowCell(i).getHeight() > pageH) {
                rowPageStarts.addInt(i);
                curr = cellSet.getRowCell(i).getHeight();
                level = cellSet.getRowCell(i).getLevel();
                if (level > 0) {
                    IntArrayList rows = findRowHeadRows(i);
                    if (rows != null) {
                        for (int j = 0; j < rows.size(); j++) {
                            r = rows.getInt(j);
                            curr += cellSet.getRowCell(r).getHeight();
                        }
                    }
                }
            } else {
                curr += cellSet.getRowCell(i).getHeight();
            }
        }
        rowPageStarts.addInt(cellSet.getRowCount() + 1);
        /* 生成最后的页码信息列表 */
        this.pages = new ArrayList();
        // Pages are stored row band by row band, with all column bands of a band before the next
        // band. A page's index is therefore y * getXPageCount() + x, which the X/Y page-number
        // getters rely on.
        for (int i = 0; i < rowPageStarts.size() - 1; i++) {
            for (int j = 0; j < colPageStarts.size() - 1; j++) {
                PageData pd = new PageData();
                pd.startCol = colPageStarts.getInt(j);
                pd.startRow = rowPageStarts.getInt(i);
                pd.endCol = colPageStarts.getInt(j + 1) - 1;
                pd.endRow = rowPageStarts.getInt(i + 1) - 1;
                pages.add(pd);
            }
        }
       
    }

    /**
     * get current page's original cellset
     * @return CellSetd object
     */
    public CellSetEx getCellSet() {
        return cellSet;
    }

    /**
     * get current page's column number, include vertical title(left)
     * @return column number
     */
    public int[] getCurrentPageCols() {
        PageData pd = (PageData)pages.get(currentPageIndex);
        int startCol = pd.startCol;
        int count = pd.endCol - pd.startCol + 1;
        IntArrayList headCols = findColHeadCols(startCol);
        int headSize = headCols == null? 0 :headCols.size();
        count += headSize;
        // Head columns come first, then the page's own columns. Heads 1 and 2 with a page of
        // columns 6-8 give 1, 2, 6, 7, 8.
        int[] cols = new int[count];
        
        for(int i=0;i<headSize;i++){
            cols[i] = headCols.getInt(i);
        }
        for(int i=0;i< count - headSize;i++){
            cols[i+headSize] = startCol+i;
        }
        
        return cols;
    }

    /**
     * current page no.
     * @return
     */
    public int getCurrentPageNo() {
        return currentPageIndex + 1;
    }

    
    /**
     * get current page's row number, include crosfoot title(top)
     * @return column number
     */
    public int[] getCurrentPageRows() {
        PageData pd = (PageData)pages.get(currentPageIndex);
        int startRow = pd.startRow;
        int count = pd.endRow - pd.startRow + 1;
        IntArrayList headRows = findRowHeadRows(startRow);
        int headSize = headRows == null? 0 :headRows.size();
        count += headSize;
        int[] rows = new int[count];
        
        for(int i=0;i<headSize;i++){
            rows[i] = headRows.getInt(i);
        }
        for(int i=0;i< count - headSize;i++){
            rows[i+headSize] = startRow+i;
        }
        
        return rows;
    }
    
    /**
     * get current x direction page no. countered from left to right.
     * 
     * @return
     */
    public int getCurrentXPageNo() {
    	// With 3 x-pages, index 4 is x-page 2 and y-page 2.
    	return currentPageIndex % getXPageCount() + 1;
    }

    /**
     * get current y direction page no. countered from top to bottom.
     * 
     * @return
     */
    public int getCurrentYPageNo() {
    	return currentPageIndex / getXPageCount() + 1;
    }

    /**
     * get current page.
     * 
     * @param pageNo
     *            page No. 0 based.
     * @return CellSetEx instance
     */
    public CellSetEx getPage(int pageNo) {

        // The index is set before calcCurrentPage receives this builder, so
        // getCurrentPageRows/Cols answer for pageNo during that call. pages must already exist,
        // through createPages or getPageCount.
        this.currentPageIndex = pageNo;

        ((CalcCellSet)cellSet.getCellSet()).calcCurrentPage(this);
        
        PageData pd = (PageData) pages.get(pageNo);
        // 用来处理合并的单元格,
        // 合并单元格中的显示位置每页的值在这些单元格中可能是不同的值
        HashMap cells = new HashMap();
        CellSetEx cse = null;
        IntArrayList rows = findRowHeadRows(pd.startRow);
        int headRowCount = 0;
        if (rows != null)
            headRowCount = rows.size();
        IntArrayList cols = findColHeadCols(pd.startCol);
        int headColCount = 0;
        if (cols != null)
            headColCount = cols.size();
        // The page cellset holds the repeated head rows and columns first, then this page's own
        // range.
        cse = new CellSetEx(pd.endRow - pd.startRow + 1 + headRowCount, pd.endCol - pd.startCol + 1 + headColCount);
        // 处理左上角
        if (headRowCount > 0 && headColCount > 0) {
            // The corner copies the cells where the head rows cross the head columns of the
            // source.
            PageData pdt = new PageData();
            pdt.startCol = 1;
            pdt.startRow = 1;
            pdt.endCol = headColCount;
            pdt.endRow = headRowCount;
            for (int i = 0; i < headRowCount; i++) {
                for (int j = 0; j < headColCount; j++) {
                    copyCell(cse, 1 + i, 1 + j, cellSet, rows.getInt(i), cols.getInt(j), pdt, cells);
                }
            }

        }
        // 处理上方横栏
        int row, col;
        // Each head row is copied across this page's column range, one target row per head row, in
        // ascending order.
        if (headRowCount > 0) {
            for (int i = 0; i < rows.size(); i++) {
                row = rows.getInt(i);
                PageData pdt = new PageData();
                pdt.startCol = headColCount + 1;
                pdt.startRow = 1 + i;
                pdt.endCol = headColCount + 1 + pd.endCol - pd.startCol;
                pdt.endRow = 1 + i;
                PageData pdo = new PageData();
                pdo.startCol = pd.startCol;
                pdo.startRow = row;
                pdo.endCol = pd.endCol;
                pdo.endRow = row;
                copyArea(cse, pdt, cellSet, pdo, cells);
            }
        }
        // 处理左边竖栏
        if (headColCount > 0) {
            for (int i = 0; i < cols.size(); i++) {
                col = cols.getInt(i);
                PageData pdt = new PageData();
                pdt.startCol = 1 + i;
                pdt.startRow = headRowCount + 1;
                pdt.endCol = 1 + i;
                pdt.endRow = headRowCount + 1 + pd.endRow - pd.startRow;
                PageData pdo = new PageData();
                pdo.startCol = col;
                pdo.startRow = pd.startRow;
                pdo.endCol = col;
                pdo.endRow = pd.endRow;
                copyArea(cse, pdt, cellSet, pdo, cells);
            }
        }
        // 处理中间主要区域
        PageData pdt = new PageData();
        pdt.startCol = headColCount + 1;
        pdt.startRow = headRowCount + 1;
        pdt.endCol = headColCount + 1 + pd.endCol - pd.startCol;
        pdt.endRow = headRowCount + 1 + pd.endRow - pd.startRow;
        copyArea(cse, pdt, cellSet, pd, cells);

        return cse;

    }
    
    /**
     * get total page count.
     * 
     * @return page count
     */
    public int getPageCount() {
        // Pages are built lazily. If building throws, 0 is returned and pages stays null, so the
        // next call tries again.
        try {
            if (pages == null) {
                createPages();
            }
            return pages.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the page format
     * 
     * @return PageFormat
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * return the printSetup object
     * 
     * @return PrintSetup object
     */
    public PrintSetupCalc getPrintSetup() {
        return printSetup;
    }

    /**
     * get x direction page count.
     * 
     * @return
     */
    public int getXPageCount() {
    	// colPageStarts holds the end sentinel, hence minus one. It is null until createPages has
    	// run.
    	return colPageStarts.size() - 1;
    }

    /**
     * get y direction page count.
     * 
     * @return
     */
    public int getYPageCount() {
    	return rowPageStarts.size() - 1;
    }

    /**
     * 复制区域
     * 
     * @param targetCs
     *            the target cellSet
     * @param targetArea
     *            the target arae
     * @param originCs
     *            origin cellSet
     * @param originArea
     *            origin area
     */
    private void copyArea(CellSetEx targetCs, PageData targetArea,
            CellSetEx originCs, PageData originArea, HashMap cells) {
        for (int i = originArea.startRow; i <= originArea.endRow; i++) {
            for (int j = originArea.startCol; j <= originArea.endCol; j++) {
                copyCell(targetCs, i - originArea.startRow + targetArea.startRow,
                      j - originArea.startCol + targetArea.startCol,originCs, i, j, targetArea, cells);
            }
        }
    }

    /**
     * 拷贝一个单元格到新的单元格矩阵， 并调整合并单元格的size
     * 
     * @param newCs
     *            新的CellSet
     * @param newRow
     *            放入新CellSet中的行号
     * @param newCol
     *            放入新CellSet中的列号
     * @param oldCs
     *            旧的cellSet
     * @param oldRow
     *            单元格原先行号
     * @param oldCol
     *            单元格原先列号
     * @param validArea
     *            page valid area
     * @param cells
     *            截取的单元格中包含如下合并单元格，用来修正它们的size大小
     */
    private void copyCell(CellSetEx newCs, int newRow, int newCol,
            CellSetEx oldCs, int oldRow, int oldCol, PageData validArea, HashMap cells) {
        NormalCell nc = (NormalCell) oldCs.getCell(oldRow, oldCol);
        NormalCell ncNew = null;
        // cells is keyed by the source cell and shared across every copyArea call of one getPage,
        // so each source cell is cloned at most once per page.
        if(!cells.keySet().contains(nc) ){
            ncNew = (NormalCell) nc.deepClone();
            // The value is set from the source cell explicitly, alongside the deep clone.
            ncNew.setValue(nc.getValue());
            newCs.setCell(newRow, newCol, ncNew);
            // 设置列宽及行高
            newCs.getColCell(newCol).setWidth(cellSet.getColCell(oldCol).getWidth());
            newCs.getRowCell(newRow).setHeight(cellSet.getRowCell(oldRow).getHeight());
            
            // 修正合并单元格的size大小
            CellSetParser parser = new CellSetParser(newCs.getCellSet());
            if (ncNew.getCellProperty().isMerged()) {
                Area ma = parser.getMergedArea(ncNew.getRow(), (short) ncNew.getCol());
                Area newArea = new Area();
                // The merged span is shifted by the same offset as this cell and clamped to
                // validArea, which is in target coordinates. For example, with a source span on
                // columns 4..7, oldCol 4 and newCol 2, the span becomes 2..5; clamped to a valid
                // area of 2..3 it gives a column merge count of 2.
                newArea.setBeginCol((short) (ma.getBeginCol() - oldCol + newCol < validArea.startCol?validArea.startCol:ma.getBeginCol() - oldCol + newCol));
                newArea.setBeginRow(ma.getBeginRow() - oldRow + newRow < validArea.startRow?validArea.startRow:ma.getBeginRow() - oldRow + newRow);
                newArea.setEndCol((short) (ma.getEndCol() - oldCol + newCol > validArea.endCol?validArea.endCol:ma.getEndCol() - oldCol + newCol));
                newArea.setEndRow(ma.getEndRow() - oldRow + newRow > validArea.endRow?validArea.endRow:ma.getEndRow() - oldRow + newRow);
    
                ncNew.getCellProperty().setRowMergedCount(newArea.getEndRow() - newArea.getBeginRow() + 1);
                ncNew.getCellProperty().setColMergedCount(newArea.getEndCol() - newArea.getBeginCol() + 1);
            }
            cells.put(nc, ncNew);
        }else{
            // A source cell met again, for instance a merged cell reached from another band,
            // reuses the single clone kept in cells. That clone is placed at this position too,
            // and its merge counts are recomputed from this position.
            ncNew = (NormalCell) cells.get(nc);
            newCs.setCell(newRow, newCol, ncNew);
            ncNew.getCellProperty().setColMergedCount((short)(newCol - ncNew.getCol()));
            ncNew.getCellProperty().setRowMergedCount(newRow - ncNew.getRow());
            ncNew.setRow(nc.getRow());
            ncNew.setCol(nc.getCol());
        }
    }

    /**
     * If there is a row head between column 1 to argument column,then return a
     * array ,otherwise return null. columns are searched from right to left
     * and returned in ascending order.
     * 
     * @param col
     *            目的列号，是将在这列上打印
     * @return 返回列号集合
     */
    private IntArrayList findColHeadCols(int col) {
        int level = cellSet.getColCell(col).getLevel();
        IntArrayList v = null;
        int temp;
        // Walks leftward from col. A column is picked only if its level is below both the last
        // picked level and the vertical head level, so at most one column is picked per level.
        // With levels 0,1,2,2,3 on columns 1..5, a head level of 3 and col 5, this gives 4, 2, 1,
        // returned as 1, 2, 4. The result is null rather than empty when nothing qualifies.
        for (int c = col; c >= 1; c--){
            temp = cellSet.getColCell(c).getLevel();
            if (temp < level && temp<printSetup.getVerticalHeadLevel()) {
                if (v == null)
                    v = new IntArrayList();
                v.addInt(c);
                level = temp;
            }
        }
        if (v == null || v.isEmpty())
            return null;
        // 倒序
        IntArrayList v1 = new IntArrayList();
        for (int i = v.size() - 1; i >= 0; i--) {
            v1.addInt(v.getInt(i));
        }
        return v1;

    }

    /**
     * If there is a column head between row 1 to argument row,then return a
     * array ,otherwise return null. rows are searched from bottom to top
     * and returned in ascending order.
     * 
     * @param row
     *            目的行号，是将在这行上打印
     * @return 返回行号集合
     */
    private IntArrayList findRowHeadRows(int row) {
        int level = cellSet.getRowCell(row).getLevel();
        IntArrayList v = null;
        int temp;
        // Same upward scan as findColHeadCols, bounded by the horizontal head level. The result is
        // null, never empty, when no row qualifies.
        for (int r = row; r >= 1; r--) {
            temp = cellSet.getRowCell(r).getLevel();
            if (temp < level && temp<printSetup.getHorizonHeadLevel()) {
                if (v == null)
                    v = new IntArrayList();
                v.addInt(r);
                level = temp;
            }
        }
        if (v == null || v.isEmpty())
            return null;
        // 倒序
        IntArrayList v1 = new IntArrayList();
        for (int i = v.size() - 1; i >= 0; i--) {
            v1.addInt(v.getInt(i));
        }
        return v1;


    }
}
