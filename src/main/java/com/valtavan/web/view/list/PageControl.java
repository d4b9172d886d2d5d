/*
 * Holds one ListModel and tracks which Page of it is shown, together with layout and merged-cell
 * data taken from that page. Navigation methods ask the model for a target Page and pass it to
 * setPage(Page). That method records the band, resets the model's row ids, replaces currentPage,
 * rebuilds mergedAreas, and returns the focused cell as a one-cell Area, or null.
 * computeColumnLayout and computeRowLayout fill the arrays that getCellPoint reads. currentPage
 * starts null, so anything that reads getPage needs setPage to have run first.
 */
package com.valtavan.web.view.list;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.ControlUtilsBase;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JPanel;

public class PageControl {
     ListModel listModel;
     int slotCount;
     /**
      * colPos and rowPos hold each column's and row's start coordinate, and colWidths and
      * rowHeights their sizes; all are 1-based and index 0 is unused.
      */
     int[] colPos;
     int[] rowPos;
     int[] colWidths;
     int[] rowHeights;
     public float scale = 1.0f;

    private Page currentPage;
    private ArrayList mergedAreas;
    private int height;
    /**
     * Start band sequence of the shown page, written by both setPage overloads.
     */
    private int band;
    DataList dataList;

    /**
     * 构造函数
     *
     * @param listModel ListModel 表当前对应的报表模型
     */
    public PageControl(ListModel listModel) {
        this.listModel = listModel;
    }

    JPanel createPanel(){
        return null;
    }

    /**
     * Arrays are sized colCount+1 so columns index from 1, and they are reallocated only when the
     * count changes. Each column starts where the previous one ended, and hidden columns get width
     * 0. Example: widths 50, 0 (hidden) and 30 give positions 1, 51 and 51.
     */
    private void computeColumnLayout() {
        int i = this.getPage().getColCount() + 1;
        if ((this.colPos == null ) || (i != colPos.length)) {
            this.colPos = new int[i];
            this.colWidths = new int[i];
        }
        for (short col = 1; col < i; col++) {
            if (col == 1) {
                this.colPos[col] = 1;
            } else {
                this.colPos[col] = (this.colPos[col - 1] + this.colWidths[col -1]);
            }
            // getParser builds a new DataListParser on every call, so one is created per column.
            if (!this.getParser().isColVisible(col)) {
                     this.colWidths[col] = (0);
            } else{
                 this.colWidths[col] = ((int)this.getPage().getColCell(col).getWidth());       
           }
        }
    }

    /**
     * Recomputes the column layout and returns null.
     */
    JPanel createColumnPanel(){
         computeColumnLayout();
         return null;
    }

    private DataListParser getParser() {
        return new DataListParser(this.getPage());
    }

    /**
     * Same scheme as the columns: 1-based arrays, start at 1, hidden rows get height 0.
     */
    private void computeRowLayout() {
        int i = this.getPage().getRowCount() + 1;
        if ((this.rowPos == null ) || (i != rowPos.length)) {
            this.rowPos = new int[i];
            this.rowHeights = new int[i];
        }
        for (int row = 1; row < i; row++) {
            if (row == 1) {
                this.rowPos[row] = 1;
            } else {
                this.rowPos[row] = (this.rowPos[row - 1] + this.rowHeights[row - 1]);
            }
            if (!this.getParser().isRowVisible(row)) {
                     this.rowHeights[row] = ((short) 0);
            } else {
                this.rowHeights[row] = ((short) this.getPage().getRowCell(row).getHeight());

              }
         }
    }


    JPanel createRowPanel(){
         computeRowLayout();
         return null;
    }

    public CellLocation getActiveCell() {
        return listModel.getPageFocus(currentPage);
    }

    public int getBand(){
        return band;
    }

    /**
     * Corners come straight from the layout arrays, so the matching compute method must have run
     * for this page. Example: colPos 51, width 30, rowPos 1 and height 20 give (51,1) and (81,21).
     */
    public Point[] getCellPoint(int row, int col) {
        Point []ps=new Point[2];
        int left = colPos[col];
        int top = rowPos[row];
        int right = left + colWidths[col];
        int bottom = top + rowHeights[row];
        ps[0]=new Point(left,top);
        ps[1]=new Point(right,bottom);
         return ps;
    }

     public float getDisplayScale() {
        return scale;
    }

    public int getHeight(){
        return height;
    }

    public ICellSet getICellSet() {
        return currentPage;
    }

    public ListModel getListModel() {
        return listModel;
    }

    public ArrayList getMergedAreas() {
        return mergedAreas;
    }

    public Page getPage() {
        return currentPage;
    }

    /**
     * 指定到第几Band
     *
     * @param band
     */
    public void gotoPage(int band) {
        // Skips reloading when the shown page already starts at the requested band.
        if(getPage().getStartBandSeq()==band)
            return;
        setPage(band);
    }

    /**
     * Scans every cell of the current page and adds the parser's merged area for each cell that
     * reports as merged. Nothing here removes duplicates, so the list holds one entry per such
     * cell.
     */
    public void resetMergedAreas() {
        mergedAreas = new ArrayList();

        BaseReport sourceReport = getPage();
        DataListParser parser = new DataListParser(sourceReport);

             for(int i=1;i<=sourceReport.getRowCount();i++)
                 for(int j=1;j<=sourceReport.getColCount();j++){
                     BaseCell sourceCell = (BaseCell) sourceReport.getCell(i, j);
                     if(parser.isMerged(sourceCell.getRow(),sourceCell.getCol()))
                            mergedAreas.add(parser.getMergedArea(sourceCell.getRow(),sourceCell.getCol()));
                 }
    }

    /**
     * 设定活动单元格
     *
     * @param pos CellLocation 当前活动单元格坐标，若没有则值为null
     */
    public void setActiveCell(CellLocation pos) {
        // checkPosition may replace pos. A null result, or a cell whose getFocusable() is not 1,
        // clears the page focus; otherwise the checked position becomes the focus.
        if ((pos = ControlUtilsBase.checkPosition( pos, currentPage)) != null) {
            int row = pos.getRow();
            int col = pos.getCol();

            BaseCell cell = (BaseCell)currentPage.getCell(row, col);
            if(cell.getFocusable()!=1) {
                listModel.setPageFocus(currentPage, null);
            }else
                 listModel.setPageFocus(currentPage, pos);
        } else
            listModel.setPageFocus(currentPage, null);
    }

    public void setHeight(int h){
        height=h;
    }

    /**
     * The band stored here is then overwritten by setPage(Page) with the page's own start band
     * sequence.
     */
    public void setPage(int band){
        this.band=band;
        setPage(listModel.gotoBand(band));
    }


    /**
     * 指定当前页，返回焦点所在区域
     *
     * @param page
     */
    public Area setPage(Page page) {
        this.band=page.getStartBandSeq();
        listModel.resetPageRowIds(page);
        // currentPage must be assigned before resetMergedAreas, which reads it through getPage.
        currentPage = page;
        resetMergedAreas();
        CellLocation focusLocation;
        // Returns null when the model has no focus on this page; otherwise an Area that starts and
        // ends on the same cell.
        if((focusLocation=listModel.getPageFocus(currentPage))==null)
                return null;
        return new Area(focusLocation.getRow(),focusLocation.getCol(),focusLocation.getRow(),focusLocation.getCol() );
    }

    /**
     * Each cell move asks the model for the page holding the new focus and shows it through
     * setPage.
     */
    public Area toDownCell(){
           return setPage(listModel.nextFocusRow());
    }

    /**
     * The page is fetched and the model's focus moved onto it before setPage, so the Area returned
     * reflects the new focus.
     */
    public Area toDownPage() {
        Page page =listModel.nextPage();
         listModel.setFocusToCurPage();
        return setPage(page);
    }

    public Area toFirstPage() {
        return setPage(listModel.firstFocusPage());
    }

    public Area toLastPage() {
        return setPage(listModel.lastFocusPage());
    }

    public Area toLeftCell(){
            return setPage( this.listModel.prevFocusCell());
    }

    public Area toRightCell(){
        return setPage(listModel.nextFocusCell());
    }

     public Area toUpCell() {
        return setPage(listModel.prevFocusRow());
    }

    public Area toUpPage() {
        Page page= listModel.prevPage();
        listModel.setFocusToCurPage();
        return setPage(page);
    }

}
