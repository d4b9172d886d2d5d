package com.valtavan.ide.dwx.control.edit;

import com.valtavan.cellset.IRowCell;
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
 * 行头的鼠标和按键：选择行(Shift连选、Ctrl加选)，拖动行的下边线改变行高
 */
public class RowHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
  /** 拖动行高的状态 */
  static final int RESIZE = 5;

  private DwxControl control;
  private boolean editable;
  private float originalHeight;
  private int resizeRow;
  private int lastY;
  private int resizeHeight;
  /** Shift连选的起点行 */
  private int anchorRow;

  public RowHeaderListener(DwxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
  }

  private int lookupRow(int y) {
    return ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
  }

  private void selectRows(int start, int end, boolean removeLast) {
    control.m_selectedCols.clear();
    control.m_cornerSelected = false;
    control.m_selectedRows.clear();
    for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
    control.addSelectedArea(new Area(start, 1, end, control.dataList.getColCount()), removeLast);
  }

  /**
   * 行头滚动后把内容的纵向位置与它对齐
   */
  private void scrollTo(int row) {
    if (ControlUtils.scrollToVisible(control.getRowHeader(), control, row, 0)) {
      Point p1 = control.getRowHeader().getViewPosition();
      Point p2 = control.getViewport().getViewPosition();
      p2.y = p1.y;
      control.getViewport().setViewPosition(p2);
    }
  }

  /**
   * Shift+上下键以起点行为界伸缩选中的行；不按Shift时移动活动格子
   */
  public void keyPressed(KeyEvent e) {
    if (!editable) return;
    int key = e.getKeyCode();
    if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN) return;
    if (!e.isShiftDown() || control.m_selectedRows.isEmpty()) {
      control.scrollToArea(key == KeyEvent.VK_UP ? control.toUpCell() : control.toDownCell());
      e.consume();
      return;
    }
    int start = ((Integer) control.m_selectedRows.get(0)).intValue();
    int end = ((Integer) control.m_selectedRows.get(control.m_selectedRows.size() - 1)).intValue();
    if (key == KeyEvent.VK_UP) {
      if (anchorRow == end) start--;
      else end--;
    } else {
      if (anchorRow == start) end++;
      else start++;
    }
    start = Math.max(start, 1);
    end = Math.min(end, control.dataList.getRowCount());
    if (start > end) return;
    selectRows(start, end, true);
    scrollTo(key == KeyEvent.VK_UP ? start : end);
    control.repaint();
    control.fireRegionSelect(true);
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * 鼠标在行下边线上方2个像素内时进入拖动行高状态
   */
  public void mouseMoved(MouseEvent e) {
    if (!editable) return;
    int y = e.getY();
    int row = lookupRow(y);
    boolean onEdge = row > 0 && y >= control.cellY[row] + control.cellH[row] - 2;
    control.status = onEdge ? RESIZE : 0;
    control.getRowHeader().getView().setCursor(Cursor.getPredefinedCursor(
        onEdge ? Cursor.N_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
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
    control.getRowHeader().getView().requestFocus();
    int row = lookupRow(e.getY());
    if (row < 0) return;
    boolean rowIsSelected = control.m_selectedRows.contains(new Integer(row));
    if (e.getButton() == MouseEvent.BUTTON1 || !rowIsSelected) {
      if (control.status == RESIZE && e.getButton() == MouseEvent.BUTTON1) {
        control.getContentPanel().submitEditor();
        lastY = e.getY();
        resizeRow = row;
        originalHeight = control.dataList.getRowCell(row).getHeight();
        resizeHeight = control.cellH[row];
      } else {
        if (!e.isControlDown()) {
          control.clearSelectedArea();
          control.m_selectedRows.clear();
        }
        control.m_selectedCols.clear();
        control.m_cornerSelected = false;
        control.setActiveCell(new CellLocation(row, 1), false);
        if (e.isShiftDown() && anchorRow > 0) {
          selectRows(Math.min(row, anchorRow), Math.max(row, anchorRow), true);
        } else {
          anchorRow = row;
          control.addSelectedRow(new Integer(row));
          control.addSelectedArea(new Area(row, 1, row, control.dataList.getColCount()), false);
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
      if (e.getButton() == MouseEvent.BUTTON1 && resizeRow > 0) {
        Vector rows = new Vector();
        rows.add(new Integer(resizeRow));
        control.dataList.getRowCell(resizeRow).setHeight(originalHeight);
        control.fireRowHeaderResized(rows, resizeHeight);
        resizeRow = 0;
      }
    } else {
      control.fireRegionSelect(true);
      control.status = 0;
    }
    showPopup(e);
  }

  public void mouseDragged(MouseEvent e) {
    if (!editable) return;
    int y = e.getY();
    if (control.status == RESIZE) {
      if (resizeRow <= 0) return;
      resizeHeight = Math.max(resizeHeight + y - lastY, 1);
      lastY = y;
      IRowCell rc = control.dataList.getRowCell(resizeRow);
      rc.setHeight(resizeHeight);
      control.getRowHeader().getView().repaint();
      control.getContentPanel().repaint();
      return;
    }
    int row = lookupRow(y);
    if (row < 0 || anchorRow <= 0) return;
    selectRows(Math.min(anchorRow, row), Math.max(anchorRow, row), true);
    scrollTo(row);
    control.repaint();
    control.fireRegionSelect(true);
  }

  void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) control.fireRightClicked(e, 3); //行头
  }
}
