/*
 * Handles mouse and keyboard input on the column header of a DMControl, turning presses, drags and
 * Shift+arrow keys into whole-column selections and turning drags near a column's right edge into
 * width changes. The listener shares state with the control: mouseMoved sets control.status to 4
 * on a column border and 0 elsewhere, and mousePressed, mouseDragged and mouseReleased branch on
 * that value. A resize is a sequence: the press records the column, start x and widths, each drag
 * adds the x delta and writes a provisional width to the model, and the release reports the final
 * width. anchorCol, set by a plain click, is the fixed end of Shift, drag and arrow ranges.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * 列头事件监听器
 *
 */
public class ColHeaderListener implements MouseMotionListener, MouseListener,
KeyListener{

    /**
     * 多维引擎控制面板
     */
    private DMControl control = null;


    /**
    *控制面板是否可编辑
    */
   private boolean editable = true;

   /**
    * 列拉伸前的原始宽度
    */
   private float originalWidth;

   /**
    * 拉伸的列号
    */
   private short resizeCol;

   /**
    * 列拉伸时鼠标的上一位置
    */
   private int lastX;

   /**
    * 锚点列
    */
   private short anchorCol;

   /**
    * 拉伸中列的新宽度
    */
   private int resizeWidth;

   /**
    * 构造函数
    */
   public ColHeaderListener(DMControl control, boolean editable){
       this.control = control;
       // When editable is false every handler returns early, except that press and release still
       // forward popup triggers.
       this.editable = editable;
   }

   public ColHeaderListener(DMControl control)
   {
	   // Delegates with editable true, so all editing input is handled.
	   this(control, true);
   }

   public void keyPressed(KeyEvent e)
   {
	   // A read-only header ignores keys entirely.
	   if (!editable) return;
	   
       int key = e.getKeyCode();
       short start,end;
       switch (key)
       {
       case KeyEvent.VK_LEFT:
           // Without Shift the arrow moves the active cell one column, delegated to the control,
           // and the column selection is left as it is.
           if(!e.isShiftDown()){
               control.toLeftCell();
               e.consume();
               return;
           }
           // The first and last entries of m_selectedCols are taken as the range ends; get(0)
           // needs at least one selected column.
           start = ((Short)control.m_selectedCols.get(0)).shortValue();
           end = ((Short)control.m_selectedCols.get(control.m_selectedCols.size() - 1)).shortValue();
           // The end away from the anchor moves: selection 3..5 with anchor 5 becomes 2..5, while
           // with anchor 3 it shrinks to 3..4.
           if (anchorCol == end) start--;
           else end--;
           // Clamps the range to 1..column count so an edge column cannot push it out of the grid.
           if (end > control.dm.getColCount()) end = (short)control.dm.getColCount();
           if (start < 1) start = 1;

           // The new column range replaces any row or corner selection.
           control.m_selectedRows.clear();
           control.m_cornerSelected = false;
           control.m_selectedCols.clear();
           for (short i = start; i <= end; i++){
               control.addSelectedCol(new Short(i));
           }
           // Marks the full-height area from row 1 to the last row across the chosen columns.
           control.addSelectedArea(new Area(1, start, control.dm.getRowCount(), end), true);

           // If the header had to scroll to show column start, the content viewport gets the same
           // x so header and body stay aligned; its y is kept.
           if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, start)) {
               Point p1 = control.getColumnHeader().getViewPosition();
               Point p2 = control.getViewport().getViewPosition();
               p2.x = p1.x;
               control.getViewport().setViewPosition(p2);
           }
           control.repaint();
           control.fireRegionSelect(true);
           e.consume();
           break;
       case KeyEvent.VK_RIGHT:
           if(!e.isShiftDown()){
               control.toRightCell();
               e.consume();
               return;
           }
           start = ((Short)control.m_selectedCols.get(0)).shortValue();
           end = ((Short)control.m_selectedCols.get(control.m_selectedCols.size() - 1)).shortValue();
           // Mirror of the left case: 3..5 with anchor 3 grows to 3..6 (clamped to the column
           // count), with anchor 5 it shrinks to 4..5.
           if (anchorCol == start) end++;
           else start++;
           if (end > control.dm.getColCount()) end = (short)control.dm.getColCount();
           if (start < 1) start = 1;

           control.m_selectedRows.clear();
           control.m_cornerSelected = false;
           control.m_selectedCols.clear();
           for (short i = start; i <= end; i++){
               control.addSelectedCol(new Short(i));
           }
           control.addSelectedArea(new Area(1, start, control.dm.getRowCount(), end), true);

           // Scrolls so the right end of the range is visible, then aligns the content viewport as
           // in the left case.
           if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, end)) {
               Point p1 = control.getColumnHeader().getViewPosition();
               Point p2 = control.getViewport().getViewPosition();
               p2.x = p1.x;
               control.getViewport().setViewPosition(p2);
           }
           control.repaint();
           control.fireRegionSelect(true);
           e.consume();
           break;
       default:
           break;
       }
   }

   /**
    * The cursor is within 2 pixels left of a column's right edge. With cellX 100 and cellW 60, x
    * 158..159 enters resize status 4; anywhere else it is status 0.
    */
   public void mouseMoved(MouseEvent e){
       if (!editable) return;
       
       int x = e.getX();
       // lookupHeaderIndex maps x to a column through the cellX and cellW arrays that
       // ColHeaderPanel fills; a negative result means no column is under the pointer.
       int col = ControlUtils.lookupHeaderIndex(x, control.cellX,
                                                control.cellW);
       if(col < 0){
           control.status = 0; //普通状态
           control.getColumnHeader().getView().setCursor(
                   Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           return;
       }
       // Status 4 marks the resize zone at the column's right border; the press, drag and release
       // handlers read it to choose resizing over selection.
       if (x >= control.cellX[col] + control.cellW[col] -2 &&
           x <= control.cellX[col] + control.cellW[col] ){
           control.status = 4; //调整列宽状态
           control.getColumnHeader().getView().setCursor(
                  Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
       }
       else {
           control.status = 0;
           control.getColumnHeader().getView().setCursor(
                  Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       }
   }

   public void mouseClicked(MouseEvent e) {}

   public void mouseEntered(MouseEvent e) {}

   public void mouseExited(MouseEvent e) {}

   public void mousePressed(MouseEvent e) {
	   // A read-only header only forwards a popup trigger.
	   if (!editable) {
		   this.showPopup(e);
		   return;
	   }
	   
       // Takes focus so the header view receives the arrow keys that keyPressed handles.
       control.getColumnHeader().getView().requestFocus();
       short col = (short)ControlUtils.lookupHeaderIndex(e.getX(), control.cellX,
               control.cellW);
       if(col < 0 ) return;

       //如果已经选择多列，并且不是单击左键，不作处理。
       boolean colIsSelected = false;
       // Checks whether the pressed column is already among the selected columns.
       if (control.m_selectedCols.size() > 0) {
           for (int i = 0; i < (control.m_selectedCols).size(); i++) {
               Short c = (Short)control.m_selectedCols.get(i);
               if (c.shortValue() == col) {
                   colIsSelected = true;
                   break;
               }
           }
       }
       
       // A non-left button on an already selected column keeps the selection, so a right click on
       // a multi-column selection only reaches the popup check.
       if (e.getButton() == MouseEvent.BUTTON1 || !colIsSelected) {
	       if (control.status == 4 && e.getButton() == MouseEvent.BUTTON1 ) { //调整列宽
	           if (e.getButton() == MouseEvent.BUTTON1 ) {
	               // Any open cell editor is committed before the width starts changing.
	               control.getContentPanel().submitEditor();
	               lastX = e.getX();
	               // resizeCol is the column under the press point; drag and release use it even
	               // after the pointer moves onto another column.
	               resizeCol = (short)ControlUtils.lookupHeaderIndex(lastX,
	                       control.cellX, control.cellW);
	               // originalWidth is the unscaled model width, e.g. 120 pixels at scale 1.5 gives
	               // 80; resizeWidth starts at the scaled pixel width and collects drag deltas.
	               originalWidth = control.cellW[col] / (control.scale);
	               resizeWidth = control.cellW[col];
	           }
	       }
	       else{ //选择列
	           //按住Ctrl键时不清除其他区域的选择
	           if(!e.isControlDown()) {
	               control.clearSelectedArea();
	               control.m_selectedCols.clear();
	           }
	           control.m_selectedRows.clear();
	           // Selecting a column makes its row 1 the active cell.
	           control.setActiveCell(new CellLocation(1, col), false);
	           control.m_cornerSelected = false;
	           //按住Shift键加选多列
	           if(e.isShiftDown() && anchorCol > 0){
	               // Shift selects the contiguous range between the anchor and the clicked column
	               // on either side, replacing the column list even with Ctrl held; with anchorCol
	               // 0 it falls through to a single-column selection.
	               control.m_selectedCols.clear();
	               short start = col < anchorCol ? col : anchorCol;
	               short end = col < anchorCol ? anchorCol : col;
	               for (short i = start; i <= end; i++){
	                   control.addSelectedCol(new Short(i));
	               }
	               control.addSelectedArea(new Area(1, start, control.dm.getRowCount(), end), true);
	           }
	           else{
	               // A plain click becomes the anchor for later Shift clicks, drags and arrow
	               // keys.
	               anchorCol = col;
	               control.addSelectedCol(new Short(col));
	               control.addSelectedArea(new Area(1, col, control.dm.getRowCount(), col), false);
	           }
	           control.repaint();
	           control.fireRegionSelect(true);
	       }
       }
       // The popup check runs for every press, including resize presses and ignored ones.
       this.showPopup(e);
   }

   void showPopup(MouseEvent e) {
       // The code 2 marks the column header as the source of the right click; CornerListener
       // passes 1.
       if (e.isPopupTrigger()) control.fireRightClicked(e, 2); //列头
   }
   
   public void mouseReleased(MouseEvent e) {
	   if (!editable) {
		   this.showPopup(e);
		   return;
	   }
		   
       int x = e.getX();
       short col = (short)ControlUtils.lookupHeaderIndex(x, control.cellX,
               control.cellW);
       short row = (short)ControlUtils.lookupHeaderIndex(e.getY(), control.cellY,
               control.cellH);

       // Ending a resize first sets the model width back to originalWidth, then
       // fireColHeaderResized reports the column with its new unscaled width resizeWidth / scale,
       // so the change is reported against the original width, not the last drag step.
       if (control.status == 4){ //调整列宽
           if (e.getButton() == MouseEvent.BUTTON1 ){
               // Uses the column recorded at press time.
               if(col != resizeCol) col = resizeCol;
               Vector willResizeCols = new Vector();
               willResizeCols.add(new Short(col));
               control.dm.getColCell(col).setWidth(originalWidth);
               control.fireColHeaderResized(willResizeCols, resizeWidth / control.scale);
           }
       }
       else {
           // Outside a resize, the release fires the selection event again and resets the status.
           control.fireRegionSelect(true);
           control.status = 0;
       }
       this.showPopup(e);
   }

   public void mouseDragged(MouseEvent e) {
   
	   if (!editable) return;
			   
      int x = e.getX();
      short col = (short)ControlUtils.lookupHeaderIndex(x, control.cellX,
              control.cellW);
      if (control.status == 0) { //滚动选择列
           if(col < 0) return; //禁止锁定列拖出边界
           // The drag range runs from the anchor to the column under the pointer in either
           // direction; anchor 4 dragged over column 2 selects 2..4.
           short start = (anchorCol < col)? anchorCol : col;
           short end = (anchorCol > col)? anchorCol : col;
           control.m_selectedCols.clear();
           for (short i = start; i <= end; i++){
               control.addSelectedCol(new Short(i));
           }
           control.addSelectedArea(new Area(1, start, control.dm.getRowCount(), end), true);
           // Scrolls toward the column under the pointer and copies the header's x to the content
           // viewport.
           if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, col)) {
               Point p1 = control.getColumnHeader().getViewPosition();
               Point p2 = control.getViewport().getViewPosition();
               p2.x = p1.x;
               control.getViewport().setViewPosition(p2);
           }
           control.repaint();
           control.fireRegionSelect(true);
       }
       if (control.status == 4) { //调整列宽
           if(col != resizeCol) col = resizeCol;
           // Width follows the pointer's horizontal movement since the last event, with a floor of
           // 1 pixel: resizeWidth 80 after a move from x 200 to 170 becomes 50.
           resizeWidth += x - lastX;
           lastX = x;
           if(resizeWidth < 1) resizeWidth = 1;
           // The model stores unscaled width, so the pixel width is divided by scale; only the
           // header repaints during the drag.
           float newWidth = resizeWidth / control.scale;
           control.dm.getColCell(col).setWidth(newWidth);
           control.getColumnHeader().getView().repaint();
       }
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void keyTyped(KeyEvent e)
   {
   }
}
