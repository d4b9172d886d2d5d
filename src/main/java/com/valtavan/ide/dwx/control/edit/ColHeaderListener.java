package com.valtavan.ide.dwx.control.edit;

import com.valtavan.cellset.IColCell;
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
 * 列头的鼠标和按键：选择列(Shift连选、Ctrl加选)，拖动列的右边线改变列宽
 */
public class ColHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
  /** 拖动列宽的状态 */
  static final int RESIZE = 4;

  private DwxControl control;
  private boolean editable;
  /** 拖动前的列宽 */
  private float originalWidth;
  /** 正在拖动宽度的列 */
  private int resizeCol;
  private int lastX;
  private int resizeWidth;
  /** Shift连选的起点列 */
  private int anchorCol;

  public ColHeaderListener(DwxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
  }

  private int lookupCol(int x) {
    return ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
  }

  /**
   * 选中start到end的整列
   */
  private void selectCols(int start, int end, boolean removeLast) {
    control.m_selectedRows.clear();
    control.m_cornerSelected = false;
    control.m_selectedCols.clear();
    for (int i = start; i <= end; i++) control.addSelectedCol(new Integer(i));
    control.addSelectedArea(new Area(1, start, control.dataList.getRowCount(), end), removeLast);
  }

  /**
   * 列头滚动后把内容的横向位置与它对齐
   */
  private void scrollTo(int col) {
    if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, col)) {
      Point p1 = control.getColumnHeader().getViewPosition();
      Point p2 = control.getViewport().getViewPosition();
      p2.x = p1.x;
      control.getViewport().setViewPosition(p2);
    }
  }

  /**
   * Shift+左右键以起点列为界伸缩选中的列；不按Shift时移动活动格子
   */
  public void keyPressed(KeyEvent e) {
    if (!editable) return;
    int key = e.getKeyCode();
    if (key != KeyEvent.VK_LEFT && key != KeyEvent.VK_RIGHT) return;
    if (!e.isShiftDown() || control.m_selectedCols.isEmpty()) {
      control.scrollToArea(key == KeyEvent.VK_LEFT ? control.toLeftCell() : control.toRightCell());
      e.consume();
      return;
    }
    int start = ((Integer) control.m_selectedCols.get(0)).intValue();
    int end = ((Integer) control.m_selectedCols.get(control.m_selectedCols.size() - 1)).intValue();
    // With the anchor at one end, the other end moves: 3..5 anchored at 5 becomes 2..5 on Left.
    if (key == KeyEvent.VK_LEFT) {
      if (anchorCol == end) start--;
      else end--;
    } else {
      if (anchorCol == start) end++;
      else start++;
    }
    start = Math.max(start, 1);
    end = Math.min(end, control.dataList.getColCount());
    if (start > end) return;
    selectCols(start, end, true);
    scrollTo(key == KeyEvent.VK_LEFT ? start : end);
    control.repaint();
    control.fireRegionSelect(true);
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * 鼠标在列右边线左侧2个像素内时进入拖动列宽状态
   */
  public void mouseMoved(MouseEvent e) {
    if (!editable) return;
    int x = e.getX();
    int col = lookupCol(x);
    boolean onEdge = col > 0 && x >= control.cellX[col] + control.cellW[col] - 2;
    control.status = onEdge ? RESIZE : 0;
    control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(
        onEdge ? Cursor.W_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    control.getColumnHeader().getView().requestFocus();
    int col = lookupCol(e.getX());
    if (col < 0) return;
    boolean colIsSelected = control.m_selectedCols.contains(new Integer(col));
    // A right click on a selected column keeps the selection for the popup.
    if (e.getButton() == MouseEvent.BUTTON1 || !colIsSelected) {
      if (control.status == RESIZE && e.getButton() == MouseEvent.BUTTON1) {
        control.getContentPanel().submitEditor();
        lastX = e.getX();
        resizeCol = col;
        originalWidth = control.dataList.getColCell(col).getWidth();
        resizeWidth = control.cellW[col];
      } else {
        if (!e.isControlDown()) {
          control.clearSelectedArea();
          control.m_selectedCols.clear();
        }
        control.m_selectedRows.clear();
        control.m_cornerSelected = false;
        control.setActiveCell(new CellLocation(1, col), false);
        if (e.isShiftDown() && anchorCol > 0) {
          selectCols(Math.min(col, anchorCol), Math.max(col, anchorCol), true);
        } else {
          anchorCol = col;
          control.addSelectedCol(new Integer(col));
          control.addSelectedArea(new Area(1, col, control.dataList.getRowCount(), col), false);
        }
        control.repaint();
        control.fireRegionSelect(true);
      }
    }
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    if (control.status == RESIZE) {
      if (e.getButton() == MouseEvent.BUTTON1 && resizeCol > 0) {
        // The width is put back first, so the change goes through an undoable command.
        Vector cols = new Vector();
        cols.add(new Integer(resizeCol));
        control.dataList.getColCell(resizeCol).setWidth(originalWidth);
        control.fireColHeaderResized(cols, resizeWidth);
        resizeCol = 0;
      }
    } else {
      control.fireRegionSelect(true);
      control.status = 0;
    }
    showPopup(e);
  }

  /**
   * 选择状态下从起点列拖选到鼠标处的列；拖动列宽时即时改变宽度
   */
  public void mouseDragged(MouseEvent e) {
    if (!editable) return;
    int x = e.getX();
    if (control.status == RESIZE) {
      if (resizeCol <= 0) return;
      resizeWidth = Math.max(resizeWidth + x - lastX, 1);
      lastX = x;
      IColCell cc = control.dataList.getColCell(resizeCol);
      cc.setWidth(resizeWidth);
      control.getColumnHeader().getView().repaint();
      control.getContentPanel().repaint();
      return;
    }
    int col = lookupCol(x);
    if (col < 0 || anchorCol <= 0) return;
    selectCols(Math.min(anchorCol, col), Math.max(anchorCol, col), true);
    scrollTo(col);
    control.repaint();
    control.fireRegionSelect(true);
  }

  void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) control.fireRightClicked(e, 2); //列头
  }
}
