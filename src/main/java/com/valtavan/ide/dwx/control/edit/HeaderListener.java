package com.valtavan.ide.dwx.control.edit;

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

import javax.swing.JViewport;

/**
 * 行头或列头的鼠标和按键：选择整行(列)，Shift连选、Ctrl加选，拖动行的下边线(列的右边线)改变行高(列宽)
 */
public class HeaderListener implements MouseMotionListener, MouseListener, KeyListener {
  /** 拖动行高或列宽的状态 */
  static final int RESIZE = 4;

  private DwxControl control;
  private boolean editable;
  /** true为行头，false为列头 */
  private boolean isRow;
  /** 拖动前的行高(列宽) */
  private float originalSize;
  /** 正在拖动的行(列) */
  private int resizeIndex;
  private int lastPos;
  private int resizeSize;
  /** Shift连选的起点 */
  private int anchor;

  public HeaderListener(DwxControl control, boolean editable, boolean isRow) {
    this.control = control;
    this.editable = editable;
    this.isRow = isRow;
  }

  private int pos(MouseEvent e) {
    return isRow ? e.getY() : e.getX();
  }

  private int lookup(int pos) {
    return isRow ? ControlUtils.lookupHeaderIndex(pos, control.cellY, control.cellH)
        : ControlUtils.lookupHeaderIndex(pos, control.cellX, control.cellW);
  }

  private int start(int i) {
    return isRow ? control.cellY[i] : control.cellX[i];
  }

  private int size(int i) {
    return isRow ? control.cellH[i] : control.cellW[i];
  }

  private JViewport header() {
    return isRow ? control.getRowHeader() : control.getColumnHeader();
  }

  private Vector selected() {
    return isRow ? control.m_selectedRows : control.m_selectedCols;
  }

  private Vector others() {
    return isRow ? control.m_selectedCols : control.m_selectedRows;
  }

  private int count() {
    return isRow ? control.dataList.getRowCount() : control.dataList.getColCount();
  }

  private Area wholeArea(int start, int end) {
    return isRow ? new Area(start, 1, end, control.dataList.getColCount())
        : new Area(1, start, control.dataList.getRowCount(), end);
  }

  private float getModelSize(int i) {
    return isRow ? control.dataList.getRowCell(i).getHeight() : control.dataList.getColCell(i).getWidth();
  }

  private void setModelSize(int i, float size) {
    if (isRow) control.dataList.getRowCell(i).setHeight(size);
    else control.dataList.getColCell(i).setWidth(size);
  }

  /**
   * 选中start到end的整行(列)
   */
  private void select(int start, int end, boolean removeLast) {
    others().clear();
    control.m_cornerSelected = false;
    selected().clear();
    for (int i = start; i <= end; i++) selected().add(new Integer(i));
    control.addSelectedArea(wholeArea(start, end), removeLast);
  }

  /**
   * 行(列)头滚动后把内容的位置与它对齐
   */
  private void scrollTo(int i) {
    if (ControlUtils.scrollToVisible(header(), control, isRow ? i : 0, isRow ? 0 : i)) {
      Point p1 = header().getViewPosition();
      Point p2 = control.getViewport().getViewPosition();
      if (isRow) p2.y = p1.y;
      else p2.x = p1.x;
      control.getViewport().setViewPosition(p2);
    }
  }

  /**
   * Shift加方向键以起点为界伸缩选中的行(列)；不按Shift时移动活动格子
   */
  public void keyPressed(KeyEvent e) {
    if (!editable) return;
    int key = e.getKeyCode();
    int back = isRow ? KeyEvent.VK_UP : KeyEvent.VK_LEFT;
    int fore = isRow ? KeyEvent.VK_DOWN : KeyEvent.VK_RIGHT;
    if (key != back && key != fore) return;
    if (!e.isShiftDown() || selected().isEmpty()) {
      if (isRow) control.scrollToArea(key == back ? control.toUpCell() : control.toDownCell());
      else control.scrollToArea(key == back ? control.toLeftCell() : control.toRightCell());
      e.consume();
      return;
    }
    int start = ((Integer) selected().get(0)).intValue();
    int end = ((Integer) selected().get(selected().size() - 1)).intValue();
    // With the anchor at one end, the other end moves: 3..5 anchored at 5 becomes 2..5 backwards.
    if (key == back) {
      if (anchor == end) start--;
      else end--;
    } else {
      if (anchor == start) end++;
      else start++;
    }
    start = Math.max(start, 1);
    end = Math.min(end, count());
    if (start > end) return;
    select(start, end, true);
    scrollTo(key == back ? start : end);
    control.repaint();
    control.fireRegionSelect(true);
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * 鼠标在下边线(右边线)内侧2个像素内时进入拖动状态
   */
  public void mouseMoved(MouseEvent e) {
    if (!editable) return;
    int p = pos(e);
    int i = lookup(p);
    boolean onEdge = i > 0 && p >= start(i) + size(i) - 2;
    control.status = onEdge ? RESIZE : 0;
    int cursor = isRow ? Cursor.N_RESIZE_CURSOR : Cursor.W_RESIZE_CURSOR;
    header().getView().setCursor(Cursor.getPredefinedCursor(onEdge ? cursor : Cursor.DEFAULT_CURSOR));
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
    header().getView().requestFocus();
    int i = lookup(pos(e));
    if (i < 0) return;
    // A right click on a selected row (column) keeps the selection for the popup.
    if (e.getButton() == MouseEvent.BUTTON1 || !selected().contains(new Integer(i))) {
      if (control.status == RESIZE && e.getButton() == MouseEvent.BUTTON1) {
        control.getContentPanel().submitEditor();
        lastPos = pos(e);
        resizeIndex = i;
        originalSize = getModelSize(i);
        resizeSize = size(i);
      } else {
        if (!e.isControlDown()) {
          control.clearSelectedArea();
          selected().clear();
        }
        others().clear();
        control.m_cornerSelected = false;
        control.setActiveCell(isRow ? new CellLocation(i, 1) : new CellLocation(1, i), false);
        if (e.isShiftDown() && anchor > 0) {
          select(Math.min(i, anchor), Math.max(i, anchor), true);
        } else {
          anchor = i;
          selected().add(new Integer(i));
          control.addSelectedArea(wholeArea(i, i), false);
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
      if (e.getButton() == MouseEvent.BUTTON1 && resizeIndex > 0) {
        // The size is put back first, so the change goes through an undoable command.
        Vector v = new Vector();
        v.add(new Integer(resizeIndex));
        setModelSize(resizeIndex, originalSize);
        if (isRow) control.fireRowHeaderResized(v, resizeSize);
        else control.fireColHeaderResized(v, resizeSize);
        resizeIndex = 0;
      }
    } else {
      control.fireRegionSelect(true);
      control.status = 0;
    }
    showPopup(e);
  }

  /**
   * 选择时从起点拖选到鼠标处；拖动边线时即时改变行高(列宽)
   */
  public void mouseDragged(MouseEvent e) {
    if (!editable) return;
    int p = pos(e);
    if (control.status == RESIZE) {
      if (resizeIndex <= 0) return;
      resizeSize = Math.max(resizeSize + p - lastPos, 1);
      lastPos = p;
      setModelSize(resizeIndex, resizeSize);
      header().getView().repaint();
      control.getContentPanel().repaint();
      return;
    }
    int i = lookup(p);
    if (i < 0 || anchor <= 0) return;
    select(Math.min(anchor, i), Math.max(anchor, i), true);
    scrollTo(i);
    control.repaint();
    control.fireRegionSelect(true);
  }

  void showPopup(MouseEvent e) {
    // Place 3 is the row header, 2 the column header.
    if (e.isPopupTrigger()) control.fireRightClicked(e, isRow ? 3 : 2);
  }
}
