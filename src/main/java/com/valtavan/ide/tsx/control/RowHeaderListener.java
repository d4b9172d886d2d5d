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

/**
 * Handles the row header like ColHeaderListener handles the column header: selecting by click,
 * drag or Shift+arrow, and resizing by dragging a row's bottom edge. status 4 means the pointer is
 * on a resize edge and 0 means plain selection. When not editable, only popups are handled.
 */
public class RowHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
  private TsxControl control;
  private boolean editable = true;
  private float baseHeight;
  private int resizeRow;
  private int lastY;
  private int resizeHeight;
  private int anchorRow;

  /**
   * The active cell is cleared on press and put back on release only if the release lands in its
   * row.
   */
  private transient CellLocation savedActiveCell = null;

  public RowHeaderListener(TsxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
  }

  public RowHeaderListener(TsxControl control) {
    this(control, true);
  }

  public void keyPressed(KeyEvent e) {
    if (!editable) {
      return;
    }
    int key = e.getKeyCode();
    if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN) {
      return;
    }
    if (!e.isShiftDown() || control.m_selectedRows.isEmpty()) {
      if (key == KeyEvent.VK_UP) {
        control.toUpCell();
      } else {
        control.toDownCell();
      }
      e.consume();
      return;
    }
    int small = ((Integer) control.m_selectedRows.get(0)).intValue();
    int big = ((Integer) control.m_selectedRows.get(control.m_selectedRows.size() - 1)).intValue();
    // The end away from the anchor moves, e.g. anchor 3 with 3..5 and Up gives 3..4.
    if (key == KeyEvent.VK_UP) {
      if (anchorRow == big) small--;
      else big--;
    } else {
      if (anchorRow == small) big++;
      else small++;
    }
    small = Math.max(small, 1);
    big = Math.min(big, control.tsx.getRowCount());
    selectRows(small, big);
    scrollTo(key == KeyEvent.VK_UP ? small : big);
    control.repaint();
    control.fireRegionSelect(true);
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if (!editable) {
      return;
    }
    int y = e.getY();
    int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
    if (control.status == 0) {
      if (row < 0 || anchorRow <= 0) {
        return;
      }
      selectRows(Math.min(anchorRow, row), Math.max(anchorRow, row));
      scrollTo(row);
      control.repaint();
      control.fireRegionSelect(true);
    }
    if (control.status == 4) {
      // Height follows the pointer in screen pixels, never below 1, and is divided by scale for
      // the model.
      resizeHeight = Math.max(1, resizeHeight + y - lastY);
      lastY = y;
      control.tsx.getRowCell(resizeRow).setHeight(resizeHeight / control.scale);
      control.getRowHeader().getView().repaint();
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    if (!editable) {
      return;
    }
    int y = e.getY();
    int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
    // The resize zone is the last three pixels of the header.
    if (row > 0 && y >= control.cellY[row] + control.cellH[row] - 3) {
      control.status = 4;
      control.getRowHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    } else {
      control.status = 0;
      control.getRowHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public void mousePressed(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    control.getRowHeader().getView().requestFocus();
    int row = ControlUtils.lookupHeaderIndex(e.getY(), control.cellY, control.cellH);
    if (row < 0) {
      return;
    }
    boolean rowIsSelected = control.m_selectedRows.contains(new Integer(row));
    // A non-left click on an already selected row keeps the selection for the popup.
    if (e.getButton() == MouseEvent.BUTTON1 || !rowIsSelected) {
      if (control.status == 4 && e.getButton() == MouseEvent.BUTTON1) {
        // Commit any open cell edit before its row height changes.
        control.getContentPanel().submitEditor();
        lastY = e.getY();
        resizeRow = row;
        baseHeight = control.cellH[row] / control.scale;
        resizeHeight = control.cellH[row];
      } else {
        if (!e.isControlDown()) {
          control.clearSelectedArea();
          control.m_selectedRows.clear();
        }
        control.m_selectedCols.clear();
        control.setActiveCell(new CellLocation(row, 1), false);
        control.m_cornerSelected = false;
        // Shift extends from the existing anchor; a plain click makes the row the new anchor.
        if (e.isShiftDown() && anchorRow > 0) {
          selectRows(Math.min(anchorRow, row), Math.max(anchorRow, row));
        } else {
          anchorRow = row;
          control.addSelectedRow(new Integer(row));
          control.addSelectedArea(new Area(row, 1, row, control.tsx.getColCount()), false);
        }
        control.repaint();
        control.fireRegionSelect(true);
      }
    }
    showPopup(e);
    savedActiveCell = control.getActiveCell();
    control.setActiveCell(null);
  }

  public void mouseReleased(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    int row = ControlUtils.lookupHeaderIndex(e.getY(), control.cellY, control.cellH);
    if (savedActiveCell != null && savedActiveCell.getRow() == row) {
      control.setActiveCell(savedActiveCell, false);
    }
    if (control.status == 4) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        Vector rows = new Vector();
        rows.add(new Integer(resizeRow));
        // A row inside the selected rows resizes all of them, any other row only itself.
        if (control.m_selectedRows.contains(new Integer(resizeRow))) {
          rows = control.m_selectedRows;
        }
        // The drag wrote preview heights into the model; the press-time height is restored and the
        // listeners receive the final height.
        control.tsx.getRowCell(resizeRow).setHeight(baseHeight);
        control.fireRowHeaderResized(rows, resizeHeight / control.scale);
      }
    } else {
      control.fireRegionSelect(true);
      control.status = 0;
    }
    final MouseEvent me = e;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        showPopup(me);
      }
    });
  }

  /**
   * Selects rows small..big as whole rows, replacing the last selected area.
   */
  private void selectRows(int small, int big) {
    control.m_selectedCols.clear();
    control.m_cornerSelected = false;
    ControlUtils.removeRowOrCols(control.m_selectedRows, 1, control.tsx.getRowCount());
    for (int r = small; r <= big; r++) {
      control.addSelectedRow(new Integer(r));
    }
    control.addSelectedArea(new Area(small, 1, big, control.tsx.getColCount()), true);
  }

  /**
   * When the header scrolls, the grid viewport takes the same y so that headers and cells stay
   * aligned.
   */
  private void scrollTo(int row) {
    if (ControlUtils.scrollToVisible(control.getRowHeader(), control, row, 0)) {
      Point p1 = control.getRowHeader().getViewPosition();
      Point p2 = control.getViewport().getViewPosition();
      p2.y = p1.y;
      control.getViewport().setViewPosition(p2);
    }
  }

  void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      control.fireRightClicked(e, 3);
    }
  }
}
