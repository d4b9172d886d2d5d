/*
 * Builds the editable view of a DMControl by creating its column header, row header, corner and
 * content panels and attaching a listener to each. The editable flag is passed to every panel and
 * listener, and cube together with isAnalyzeResult sets the last ContentPanel argument. For
 * analysis results the column header may be rebuilt from the header cell set of a GroupCell in
 * column 1.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.olap.model.GroupCell;

import java.awt.dnd.DropTarget;

import javax.swing.JPanel;

public class EditControl extends DMControl {

    /**
    *控制面板是否可编辑
    */
   private boolean editable = true;
   
   /**
    * Read only when the content view is created.
    */
   private boolean cube = false;
   
    public EditControl(int rows, int cols, boolean editable, boolean isCube) {
        super(rows, cols);
        this.editable = editable;
        this.cube = isCube;
   }

   public EditControl(int rows, int cols) {
        // editable keeps its default true and cube its default false.
        super(rows, cols);
   }

   public void acceptText() {
       // Commits the content panel's in-place editor.
       this.contentView.submitEditor();
   }

   JPanel createColHeaderView() {
       headerPanel = new ColHeaderPanel(this, editable);
       
       //如果更改多维引擎的结果集，注意此处的代码要修改
       if(isAnalyzeResult){
    	   // Clamps pmtCurrentRow to the last row before reading the cell in column 1.
    	   if(pmtCurrentRow > dm.getRowCount()) pmtCurrentRow = dm.getRowCount();
           INormalCell cell = dm.getCell(pmtCurrentRow,1);
    	   if(cell instanceof GroupCell){
              // A GroupCell with a header cell set supplies oldHeaderCs, and resetControlHeader
              // then rebuilds the header from it.
              if(((GroupCell)cell).getGroupHeaderCellSet() != null){
        	    oldHeaderCs = ((GroupCell)cell).getGroupHeaderCellSet().getCellSet();
        	    resetControlHeader();
              }
    	   }else if(cell instanceof GroupCell){
    		   if(((GroupCell)cell).getGroupHeaderCellSet() != null){
    	    		oldHeaderCs = ((GroupCell)cell).getGroupHeaderCellSet().getCellSet();
              	    resetControlHeader();
    		   }
    	   }
       }
       // 列头监听器
       ColHeaderListener headerCellSelectListener = new
               ColHeaderListener(this, editable);
       // One listener gets mouse, motion and key events, so the resize status and anchor column it
       // keeps are shared across them.
       headerPanel.addMouseListener(headerCellSelectListener);
       headerPanel.addMouseMotionListener(headerCellSelectListener);
       headerPanel.addKeyListener(headerCellSelectListener);
       return headerPanel;
   }

   ContentPanel createContentView() {
	   
       ContentPanel content = new ContentPanel(dm, 1, dm.getRowCount(), 1,
                                               (short) dm.getColCount(), true, true, this, true,null,null,null,1,true,cube || isAnalyzeResult);
       CellSelectListener cellSelectListener = new
               CellSelectListener(this, content, editable);
       content.addMouseListener(cellSelectListener);
       content.addMouseMotionListener(cellSelectListener);
       content.addKeyListener(cellSelectListener);
       // Drops on the content panel go to an EditDropListener.
       DropTarget dropTarget = new DropTarget(content, new EditDropListener());     
       content.setDropTarget(dropTarget);
       // With focus traversal keys disabled, Tab reaches the content panel's key listener instead
       // of moving focus.
       content.setFocusTraversalKeysEnabled(false);
       return content;
   }

   JPanel createCorner() {
       JPanel corner = new CornerPanel(this, editable);
       CornerListener cornerListener = new CornerListener(this, editable);
       corner.addMouseListener(cornerListener);
       return corner;
   }

   JPanel createRowHeaderView() {
       JPanel rowHeader = new RowHeaderPanel(this, editable);
       RowHeaderListener rowHeaderSelectListener = new
               RowHeaderListener(this, editable);
       rowHeader.addMouseListener(rowHeaderSelectListener);
       rowHeader.addMouseMotionListener(rowHeaderSelectListener);
       rowHeader.addKeyListener(rowHeaderSelectListener);
       return rowHeader;
   }
   
   public void setSearchedCell(int row,  short col,boolean searchInSelectedCells){
	   // Makes the found cell active and scrolls the viewport to show it.
	   setActiveCell(new CellLocation(row,col));
	   ControlUtils.scrollToVisible(this.getViewport(),this,row,col);
	   // Unless the search is limited to selected cells, the selection shrinks to the found cell
	   // and a selection event is fired.
	   if(!searchInSelectedCells)
	   {
		   setSelectedArea(new Area(row, col, row, col));
		   fireRegionSelect(true);
	   }
	   this.repaint();
   }
}
