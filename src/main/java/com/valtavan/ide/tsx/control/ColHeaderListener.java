/*
 * Turns mouse and key input on the column header into column selection and column resizing for a
 * TsxControl, sharing the control's selected column list, selected areas, status flag, scale and
 * cellX/cellW header bounds. mouseMoved sets status 4 when the pointer is within two pixels of a
 * column's right edge. A left press then starts a resize, drags change the width live, and the
 * release restores the old width and reports the new one through fireColHeaderResized. With status
 * 0, presses, drags and shift+arrow keys build a contiguous column range from anchorCol. When
 * editable is false, only popups are handled.
 */
package com.valtavan.ide.tsx.control;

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

import javax.swing.SwingUtilities;

public class ColHeaderListener
    implements MouseMotionListener, MouseListener, KeyListener {
  private TsxControl control;
  private boolean editable = true;
  /**
   * Model width of the column when the resize began, put back on release.
   */
  private float baseWidth;
  /**
   * Column captured at press time; drag and release keep resizing it even if the pointer moves
   * over another column.
   */
  private int resizeCol;
  /**
   * Pointer x from the previous drag event, so each drag adds only the movement since then.
   */
  private int lastX;

  /**
   * Fixed end of a range selection, set by a plain click; shift-click, drag and shift+arrows
   * extend from it.
   */
  private int anchorCol;
  /**
   * Width in screen pixels during a resize, divided by scale before it reaches the model.
   */
  private int resizeWidth;

  public ColHeaderListener(TsxControl control, boolean editable){
    this.control = control;
    this.editable = editable;
  }
  public ColHeaderListener(TsxControl control){
    this(control, true);
  }

  /**
   * Invoked when a key has been pressed.
   * @param e KeyEvent
   */
  public void keyPressed(KeyEvent e) {
    if(!editable){
      return;
    }
    // Only the left and right arrows are handled; other keys are left unconsumed.
    int key = e.getKeyCode();
    int bigicol, smallicol;
    switch (key) {
    case KeyEvent.VK_LEFT:
      if(!e.isShiftDown()){
        control.toLeftCell();
        e.consume();
        return;
      }

      // The first and last entries of m_selectedCols are the range ends, so at least one column
      // must be selected, in ascending order as the rebuild loops produce. Example: anchor 3 with
      // 3..5 selected: the anchor is not the big end, so the big end moves, giving 3..4; from 3..3
      // the anchor is the big end, so the small end moves, giving 2..3.
      smallicol = ((Integer)control.m_selectedCols.get(0)).intValue();
      bigicol = ((Integer)control.m_selectedCols.get(control.m_selectedCols.size()-1)).intValue();
      if(anchorCol == bigicol){
        smallicol--;
      }else{
        bigicol--;
      }

      // Clamps the range to column numbers 1 to colCount.
      if(bigicol > control.tsx.getColCount()){
        bigicol = control.tsx.getColCount();
      }
      if(smallicol<1){
        smallicol=1;
      }

      // Rebuilds the selection as whole columns, dropping row and corner selections; the area
      // spans row 1 to the last row.
      control.m_selectedRows.clear();
      control.m_cornerSelected = false;
      control.m_selectedCols.clear();
      for (int col = smallicol; col <= bigicol; col++) {
        control.addSelectedCol(new Integer(col));
      }
      control.addSelectedArea(new Area(1, smallicol, control.tsx.getRowCount(), bigicol), true);

      // Brings the moving small end into view, then copies the header's horizontal view position
      // into the main viewport so header and grid stay aligned.
      if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, smallicol)) {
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

      smallicol = ((Integer)control.m_selectedCols.get(0)).intValue();
      bigicol = ((Integer)control.m_selectedCols.get(control.m_selectedCols.size()-1)).intValue();
      // Mirror of the left case: with the anchor at the small end the big end grows, otherwise the
      // small end moves right and the range shrinks.
      if(anchorCol == smallicol){
        bigicol++;
      }else{
        smallicol++;
      }

      if(bigicol > control.tsx.getColCount()){
        bigicol = control.tsx.getColCount();
      }
      if(smallicol<1){
        smallicol=1;
      }

      control.m_selectedRows.clear();
      control.m_cornerSelected = false;
      control.m_selectedCols.clear();
      for (int col = smallicol; col <= bigicol; col++) {
        control.addSelectedCol(new Integer(col));
      }
      control.addSelectedArea(new Area(1, smallicol, control.tsx.getRowCount(), bigicol), true);

      if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, bigicol)) {
        Point p1 = control.getColumnHeader().getViewPosition();
        Point p2 = control.getViewport().getViewPosition();
        p2.x = p1.x;
        control.getViewport().setViewPosition(p2);
      }
      control.repaint();
      control.fireRegionSelect(true);
      e.consume();
      break;
    }
  }

  /**
   * Invoked when a key has been released.
   * @param e KeyEvent
   */
  public void keyReleased(KeyEvent e) {

  }

  /**
   * Invoked when a key has been typed.
   * @param e KeyEvent
   */
  public void keyTyped(KeyEvent e) {

  }

  /**
   * Invoked when the mouse button has been clicked (pressed and released) on a
   * component.
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Invoked when a mouse button is pressed on a component and then dragged.
   * @param e MouseEvent
   */
  public void mouseDragged(MouseEvent e) {
    if(!editable){
      return;
    }

    int x = e.getX();
    int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);

    // Status 0 means selecting; status 4 means a resize armed by mouseMoved.
    if (control.status == 0) {
      if (col < 0) {
        return;
      }
      // The range runs between anchor and pointer column in either direction; a small end of 0 or
      // less selects nothing.
      int smallcol = (anchorCol < col)? anchorCol: col;
      int bigcol =  (anchorCol > col)? anchorCol: col;

      if (smallcol <= 0) {
        return;
      }
      //过滤已经选择的列
      ControlUtils.removeRowOrCols(control.m_selectedCols, smallcol, bigcol);
      for (int i = smallcol; i <= bigcol; i++) {
        control.addSelectedCol(new Integer(i));
      }
      control.addSelectedArea(new Area(1, smallcol, control.tsx.getRowCount(), bigcol), true);

      if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, col)) {
        Point p1 = control.getColumnHeader().getViewPosition();
        Point p2 = control.getViewport().getViewPosition();
        p2.x = p1.x;
        control.getViewport().setViewPosition(p2);
      }
      control.repaint();
      control.fireRegionSelect(true);
    }
    if(control.status == 4){
        if(col != resizeCol) col = resizeCol;
        // Example: resizeWidth 80 and a 10-pixel move right at scale 2 gives 90 pixels and a model
        // width of 45; the pixel width never drops below 1.
        resizeWidth = resizeWidth + x - lastX;
        lastX = x;
        if(resizeWidth<1) resizeWidth = 1;
        float newWidth = resizeWidth / control.scale;
        control.tsx.getColCell(col).setWidth(newWidth);

        control.getColumnHeader().getView().repaint();
    }
  }

  /**
   * Invoked when the mouse enters a component.
   * @param e MouseEvent
   */
  public void mouseEntered(MouseEvent e) {}

  /**
   * Invoked when the mouse exits a component.
   * @param e MouseEvent
   */
  public void mouseExited(MouseEvent e) {}

  /**
   * Invoked when the mouse button has been moved on a component (with no
   * buttons no down).
   * @param e MouseEvent
   */
  public void mouseMoved(MouseEvent e) {
    if(!editable){
      return;
    }

    int x = e.getX();
    int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
    // Outside any header column the resize state is cleared.
    if (col < 0) {
      control.status = 0;
      control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    // The resize zone is the last two pixels of a column, e.g. a column at x 101 with width 60
    // arms resizing for x 159 to 161.
    if (x >= control.cellX[col] + control.cellW[col] - 2 &&
        x <= control.cellX[col] + control.cellW[col]) {
      control.status = 4;
      control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }
    else {
      control.status = 0;
      control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Active cell held across a header press: the press clears it and the release restores it only
   * when released over the same column.
   */
  private transient CellLocation savedActiveCell = null;

  /**
   * Invoked when a mouse button has been pressed on a component.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e) {
    if(!editable){
      showPopup(e);
      return;
    }

    control.getColumnHeader().getView().requestFocus();
    int col = ControlUtils.lookupHeaderIndex(e.getX(), control.cellX, control.cellW);
    if (col < 0) {
      return;
    }

    //右击的列是否已选择
    boolean colIsSelected = false;
    if (control.m_selectedCols.size() > 0) {
      for (int i = 0; i < control.m_selectedCols.size(); i++) {
        Integer c = ((Integer) control.m_selectedCols.get(i));
        if (c.intValue() == col) {
          colIsSelected = true;
          break;
        }
      }
    }
    // a non-left click on an already selected column keeps the selection
    if (e.getButton() != MouseEvent.BUTTON1 && colIsSelected) {
    }
    else {
      if (control.status == 4 && e.getButton() == MouseEvent.BUTTON1) {
        if(e.getButton() == MouseEvent.BUTTON1){
          // Commits any open cell editor before widths start to change.
          control.getContentPanel().submitEditor();

          lastX = e.getX();
          // baseWidth keeps the model width for the release; resizeWidth starts from the current
          // pixel width.
          resizeCol = ControlUtils.lookupHeaderIndex(lastX, control.cellX, control.cellW);
          baseWidth = control.cellW[col] / control.scale;
          resizeWidth = control.cellW[col];
        }
      }
      else {
        // Ctrl adds to the earlier selection, otherwise it starts over; row selections are always
        // dropped and the active cell moves to row 1 of the clicked column.
        if (!e.isControlDown()) {
          control.clearSelectedArea();
          control.m_selectedCols.clear();
        }
        control.m_selectedRows.clear();
        control.setActiveCell(new CellLocation(1, col), false);
        control.m_cornerSelected = false;

        // Shift-click with an anchor selects every column between anchor and clicked column; a
        // plain click makes the clicked column the new anchor.
        if (e.isShiftDown() && (anchorCol > 0)) {
          control.m_selectedCols.clear();

          int bigCol, smallCol;
          if (col < anchorCol) {
            smallCol = col;
            bigCol = anchorCol;
          }else{
            smallCol = anchorCol;
            bigCol = col;
          }

          for (int i = smallCol; i <= bigCol; i++) {
            control.addSelectedCol(new Integer(i));
          }
          control.addSelectedArea(new Area(1, smallCol, control.tsx.getRowCount(), bigCol), true);
        }
        else {
          anchorCol = col;
          control.addSelectedCol(new Integer(col));
          control.addSelectedArea(new Area(1, col, control.tsx.getRowCount(), col), false);
        }
        control.repaint();
        control.fireRegionSelect(true);
      }
    }
    // Popups are checked on press and on release, because platforms differ on which event carries
    // the popup trigger.
    showPopup(e);

    savedActiveCell = control.getActiveCell();
    control.setActiveCell(null);
  }

  /**
   * Invoked when a mouse button has been released on a component.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
    if(!editable){
      showPopup(e);
      return;
    }

    int x = e.getX();
    int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
    if(savedActiveCell!=null && savedActiveCell.getCol() == col) control.setActiveCell(savedActiveCell,false);

    if (control.status == 4) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        if(col != resizeCol) col = resizeCol;

        Vector willResizeCols = new Vector();
        willResizeCols.add(new Integer(col));
        //看col是否选中，如果选中则系统认为（selectedCols）的都要改变一样的size
        //不选中就只改变col点的col.
        if (control.m_selectedCols.size() > 0) {
          int c1 = ( (Integer) control.m_selectedCols.get(0)).intValue();
          int c2 = ( (Integer) control.m_selectedCols.get(control.m_selectedCols.size() -
              1)).intValue();

          // Min and max of the first and last entries make the range check work in either list
          // order.
          int selectedStartCol = Math.min(c1, c2);
          int selectedEndCol = Math.max(c1, c2);
          if (col >= selectedStartCol && col <= selectedEndCol) {
            willResizeCols = control.m_selectedCols;
          }
        }
        // Puts back the width from before the drag; the final width, resizeWidth / scale, is
        // passed to fireColHeaderResized with the columns to change.
        control.tsx.getColCell(col).setWidth(baseWidth);

        control.fireColHeaderResized(willResizeCols, resizeWidth / control.scale);
      }
    }
    else {
      // A release after selecting reports the region again and resets status to 0.
      control.fireRegionSelect(true);
      control.status = 0;
    }

    final MouseEvent me = e;
    // The Thread serves only as a Runnable: invokeLater calls its run on the event dispatch thread
    // after pending events, and it is never started.
    Thread t = new Thread(){
        public void run() {
          showPopup(me);
        }
    };
    SwingUtilities.invokeLater(t);
  }

  void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      control.fireRightClicked(e, 2);
    }
  }
}
